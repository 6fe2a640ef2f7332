// Test of the stand-in host: each of the mod's 16 mixins is really applied to its target class
// (it lives outside dev.lannorix.mixin: mixin refuses to load any other class from a mixin package).
package dev.lannorix;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.neoforged.fml.loading.TransformingClassLoader;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * One parameterized row per mixin. Each row names the mixin class under dev.lannorix.mixin and its
 * target class.
 */
class MixinsAppliedTest {
    /**
     * Long target names shared by several rows.
     */
    private static final String NBCG = "net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator";
    private static final String CG = "net.minecraft.world.level.chunk.ChunkGenerator";

    /** Accessors and invokers: the target implements the interface; injectors: the target holds a handler merged from the mixin. */
    @ParameterizedTest
    @CsvSource({
        "DimensionTypeAccessor, net.minecraft.world.level.dimension.DimensionType",
        "NoiseSettingsAccessor, net.minecraft.world.level.levelgen.NoiseSettings",
        "NoiseGeneratorSettingsAccessor, net.minecraft.world.level.levelgen.NoiseGeneratorSettings",
        "StructureStartAccessor, net.minecraft.world.level.levelgen.structure.StructureStart",
        "NoiseBasedChunkGeneratorAccessor, " + NBCG,
        "NoiseBasedChunkGeneratorTerrainAuthorityMixin, " + NBCG,
        "NoiseBasedChunkGeneratorFluidMixin, " + NBCG,
        "NoiseBasedChunkGeneratorStageProbeMixin, " + NBCG,
        "SecondarySurfaceMixin, " + NBCG,
        "OceanBiomeRarityMixin, net.minecraft.world.level.biome.MultiNoiseBiomeSource",
        "RareCornflowerIslandMixin, " + CG,
        "ExposedLavaCleanupMixin, " + CG,
        "SurfaceDetailAmplifierMixin, " + CG,
        "StructureVoidGuardMixin, net.minecraft.world.level.levelgen.structure.Structure",
        "WorldCarverLavaMixin, net.minecraft.world.level.levelgen.carver.WorldCarver",
        "BetterCavesDeepIslandGuardMixin, com.yungnickyoung.minecraft.bettercaves.worldgen.controller.MasterController",
    })
    void applied(String mixin, String target) throws ClassNotFoundException {
        // A class loaded through any other loader would never have been transformed, so no check
        // below would mean anything.
        ClassLoader loader = getClass().getClassLoader();
        assertInstanceOf(TransformingClassLoader.class, loader, "the test must run through the transforming loader");
        // initialize = false loads the class without running its static initializers.
        Class<?> targetClass = Class.forName(target, false, loader);
        String mixinName = "dev.lannorix.mixin." + mixin;
        // Rows whose mixin name ends in "Accessor" pass when the target implements the accessor
        // interface.
        if (mixin.endsWith("Accessor")) {
            assertTrue(Class.forName(mixinName, false, loader).isAssignableFrom(targetClass), mixin + " not applied");
        } else {
            // Every other mixin passes when some declared method of the target carries
            // @MixinMerged naming that mixin.
            assertTrue(Arrays.stream(targetClass.getDeclaredMethods())
                    .map(m -> m.getAnnotation(MixinMerged.class))
                    .anyMatch(merged -> merged != null && merged.mixin().equals(mixinName)), mixin + " not applied");
        }
    }
}
