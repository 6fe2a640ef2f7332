/*
 * Adds extra decoration to overworld chunks after the normal biome decoration has finished. When
 * the generator uses the overworld noise settings and the level's build range matches the mod's
 * bounds, the hook first samples the biomes on the chunk's top surface. It replays
 * local-modification and surface-structure features twice, then replays vegetation features a
 * configurable number of times with fresh seeds. Separately, it asks IslandSurfaceSupport for the
 * roofs of every island layer in the chunk and places single vegetation features directly on lower
 * roofs. The two parts share only the generator, the level and the chunk, and no state is kept
 * between calls.
 */
package dev.lannorix.mixin;

import dev.lannorix.LannoRix;
import dev.lannorix.LannoRixConfig;
import dev.lannorix.worldgen.IslandSurfaceSupport;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChunkGenerator.class, priority = 900)
public abstract class SurfaceDetailAmplifierMixin {
    /**
     * Salts XORed into the level seed, shifting the seeds of the extra passes and of the
     * lower-surface placements away from the bare level seed and from each other.
     */
    private static final long PASS_SALT = 0x5355524641434553L;
    private static final long LOWER_SURFACE_SALT = 0x4c4f57455249534cL;

    /**
     * Injecting at the tail runs this after the normal decoration, so the extra features land on
     * terrain that already carries its ordinary features. A config value of zero or below disables
     * only its own part. If both are disabled, the method returns before any generator or settings
     * check.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("TAIL"))
    private void lannoRix$amplifySurfaceDetails(
            WorldGenLevel level,
            ChunkAccess chunk,
            StructureManager structureManager,
            CallbackInfo ci
    ) {
        int vegetationPasses = LannoRixConfig.COMMON.surfaceDetailPasses.get();
        int lowerSurfaceAttempts = LannoRixConfig.COMMON.secondarySurfaceFeatureAttempts.get();
        if (vegetationPasses <= 0 && lowerSurfaceAttempts <= 0) {
            return;
        }
        ChunkGenerator self = (ChunkGenerator) (Object) this;
        if (!(self instanceof NoiseBasedChunkGenerator noiseGenerator)) {
            return;
        }
        // Only a noise-based generator with overworld settings and exactly the mod's build range
        // is touched; any other generator leaves the chunk as vanilla decorated it.
        if (!noiseGenerator.generatorSettings().is(NoiseGeneratorSettings.OVERWORLD)
                || level.getMinBuildHeight() != LannoRix.MIN_Y
                || level.getHeight() != LannoRix.HEIGHT) {
            return;
        }

        if (vegetationPasses > 0) {
            // An empty set means every sampled column has its top below the terrain band, so there
            // is no surface to decorate.
            Set<Holder<Biome>> surfaceBiomes = lannoRix$sampleSurfaceBiomes(chunk);
            if (!surfaceBiomes.isEmpty()) {
                int minX = chunk.getPos().getMinBlockX();
                int minZ = chunk.getPos().getMinBlockZ();
                // Features start from the chunk's minimum corner at the bottom of the world. Each
                // placed feature's own placement modifiers then choose the actual columns and
                // heights.
                BlockPos origin = new BlockPos(minX, level.getMinBuildHeight(), minZ);

                // Re-run the ground-shaping steps twice before the extra vegetation passes.
                for (int pass = 0; pass < 2; pass++) {
                    // The ground passes use pass numbers 0 and 1. Together with the step ordinal
                    // folded into each seed, this keeps the two ground passes from repeating the
                    // same placements.
                    lannoRix$runStep(self, level, surfaceBiomes, GenerationStep.Decoration.LOCAL_MODIFICATIONS, pass, minX, minZ, origin);
                    lannoRix$runStep(self, level, surfaceBiomes, GenerationStep.Decoration.SURFACE_STRUCTURES, pass, minX, minZ, origin);
                }
                for (int pass = 0; pass < vegetationPasses; pass++) {
                    // Vegetation passes are numbered from 1. For example, three configured passes
                    // seed with 1, 2 and 3. The different step ordinal keeps pass 1 apart from the
                    // ground pass that also used 1.
                    lannoRix$runStep(self, level, surfaceBiomes, GenerationStep.Decoration.VEGETAL_DECORATION, pass + 1, minX, minZ, origin);
                }
            }
        }
        if (lowerSurfaceAttempts > 0) {
            lannoRix$decorateLowerIslandSurfaces(self, level, chunk, lowerSurfaceAttempts);
        }
    }

    /**
     * Decorates island roofs that lie under another roof in the same column or below the reference
     * height. Such a roof qualifies only if the chunk holds air above it and a non-air, fluid-free
     * block at the roof itself. Each attempt picks a candidate, with repeats allowed, and one
     * vegetal feature from that roof's surface biome.
     */
    private static void lannoRix$decorateLowerIslandSurfaces(
            ChunkGenerator generator,
            WorldGenLevel level,
            ChunkAccess chunk,
            int attempts
    ) {
        RandomState randomState = level.getLevel().getChunkSource().randomState();
        List<IslandSurfaceSupport.Roof> roofs = IslandSurfaceSupport.collectRoofs(
                chunk,
                randomState,
                level.getLevel().getBiomeManager());
        List<IslandSurfaceSupport.Roof> candidates = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (IslandSurfaceSupport.Roof roof : roofs) {
            if (!roof.needsSecondaryDecoration()) {
                continue;
            }
            cursor.set(roof.x(), roof.y() + 1, roof.z());
            if (!chunk.getBlockState(cursor).isAir()) {
                continue;
            }
            cursor.set(roof.x(), roof.y(), roof.z());
            if (!chunk.getBlockState(cursor).isAir() && chunk.getBlockState(cursor).getFluidState().isEmpty()) {
                candidates.add(roof);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }

        // The candidate count is shifted into the high bits of the seed, so a change in how many
        // roofs qualify changes the picks. For example, 12 candidates XOR 12 << 32 into the seed.
        long seed = level.getSeed()
                ^ LOWER_SURFACE_SALT
                ^ chunk.getPos().toLong()
                ^ ((long) candidates.size() << 32);
        RandomSource random = RandomSource.create(seed);
        int placed = 0;
        // An attempt whose roof biome lists no vegetation still counts toward the total. The
        // number of features actually tried can therefore be lower than attempts.
        for (int attempt = 0; attempt < attempts; attempt++) {
            IslandSurfaceSupport.Roof roof = candidates.get(random.nextInt(candidates.size()));
            List<Holder<PlacedFeature>> vegetation = lannoRix$vegetationFeatures(generator, roof.surfaceBiome());
            if (vegetation.isEmpty()) {
                continue;
            }
            Holder<PlacedFeature> placedFeature = vegetation.get(random.nextInt(vegetation.size()));
            // This goes through the configured feature rather than the placed one. The feature is
            // tried once, exactly at the block above the roof, with no biome check and without the
            // placed feature's count, rarity or height modifiers.
            if (placedFeature.value().feature().value().place(level, generator, random, roof.plantingPos())) {
                placed++;
            }
        }
        if (placed > 0) {
            LannoRix.LOGGER.debug(
                    "Placed {} lower-island vegetation features from {} attempts in chunk {}.",
                    placed, attempts, chunk.getPos());
        }
    }

    /**
     * Collects the placed features listed for the vegetation step in the biome's generation
     * settings. It returns an empty list when the settings hold fewer step lists than that step's
     * ordinal.
     */
    private static List<Holder<PlacedFeature>> lannoRix$vegetationFeatures(ChunkGenerator generator, Holder<Biome> biome) {
        List<Holder<PlacedFeature>> result = new ArrayList<>();
        BiomeGenerationSettings settings = generator.getBiomeGenerationSettings(biome);
        List<HolderSet<PlacedFeature>> steps = settings.features();
        int ordinal = GenerationStep.Decoration.VEGETAL_DECORATION.ordinal();
        if (ordinal >= steps.size()) {
            return result;
        }
        for (Holder<PlacedFeature> feature : steps.get(ordinal)) {
            result.add(feature);
        }
        return result;
    }

    /**
     * Reads the biome at the top block of a 4 by 4 grid of columns, at local coordinates 2, 6, 10
     * and 14 on each axis, giving sixteen samples per chunk. The heightmap value minus one is the
     * topmost block, and columns whose top lies below the terrain band are skipped. Shifting block
     * coordinates right by two gives quarter-resolution biome coordinates, so block X 37 becomes
     * 9. The linked set drops duplicate biomes but keeps first-seen order, which fixes the feature
     * order in runStep.
     */
    private static Set<Holder<Biome>> lannoRix$sampleSurfaceBiomes(ChunkAccess chunk) {
        Set<Holder<Biome>> result = new LinkedHashSet<>();
        int minBlockX = chunk.getPos().getMinBlockX();
        int minBlockZ = chunk.getPos().getMinBlockZ();
        for (int localX = 2; localX < 16; localX += 4) {
            for (int localZ = 2; localZ < 16; localZ += 4) {
                int surfaceY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ) - 1;
                if (surfaceY < LannoRix.TERRAIN_MIN_Y) {
                    continue;
                }
                int quartX = (minBlockX + localX) >> 2;
                int quartY = surfaceY >> 2;
                int quartZ = (minBlockZ + localZ) >> 2;
                result.add(chunk.getNoiseBiome(quartX, quartY, quartZ));
            }
        }
        return result;
    }

    /**
     * Replays one decoration step for the union of the given biomes' features. Each feature runs
     * once even if several biomes list it, in first-seen order. The seed mixes the level seed, the
     * salt, the pass and the step, so each pass and step pair gets its own stream.
     * setDecorationSeed then folds in the chunk corner. setFeatureSeed reseeds before every
     * feature from its index and the step, so randomness used by one feature never shifts the
     * next.
     */
    private static void lannoRix$runStep(
            ChunkGenerator generator,
            WorldGenLevel level,
            Set<Holder<Biome>> biomes,
            GenerationStep.Decoration step,
            int pass,
            int minX,
            int minZ,
            BlockPos origin
    ) {
        Set<Holder<PlacedFeature>> features = new LinkedHashSet<>();
        int stepOrdinal = step.ordinal();
        for (Holder<Biome> biome : biomes) {
            BiomeGenerationSettings settings = generator.getBiomeGenerationSettings(biome);
            List<HolderSet<PlacedFeature>> steps = settings.features();
            if (stepOrdinal >= steps.size()) {
                continue;
            }
            features.addAll(steps.get(stepOrdinal).stream().toList());
        }
        if (features.isEmpty()) {
            return;
        }

        // The zero seed given here is replaced by setDecorationSeed before any feature draws from
        // it.
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(0L));
        long seed = level.getSeed()
                ^ PASS_SALT
                ^ (0x9E3779B97F4A7C15L * (pass + 1L))
                ^ (0xD1B54A32D192ED03L * (stepOrdinal + 1L));
        long decorationSeed = random.setDecorationSeed(seed, minX, minZ);

        int featureIndex = 0;
        for (Holder<PlacedFeature> feature : features) {
            random.setFeatureSeed(decorationSeed, featureIndex++, stepOrdinal);
            feature.value().placeWithBiomeCheck(level, generator, random, origin);
        }
    }
}
