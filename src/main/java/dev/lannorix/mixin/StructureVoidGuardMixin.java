/*
 * Hooks the return of Structure.generate. When the config switch is on and a valid start was
 * produced for an overworld noise generator of the expected height, it passes the start to
 * StructureIslandPlacement.fitOrRelocate. A REJECTED result replaces the return value with
 * StructureStart.INVALID_START. A RELOCATED result clears the start's cached bounding box through
 * StructureStartAccessor. Any other result keeps the returned start as is, and two shared counters
 * cap how many of each event are logged.
 */
package dev.lannorix.mixin;

import dev.lannorix.LannoRix;
import dev.lannorix.LannoRixConfig;
import dev.lannorix.worldgen.StructureIslandPlacement;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fits structure starts to Shattered Realm's islands.
 *
 * <p>A generated start keeps its X/Z and layout while a supported island Y is
 * chosen for the whole start. Starts that no island at their X/Z can support
 * are replaced with an invalid start.</p>
 */
@Mixin(Structure.class)
public abstract class StructureVoidGuardMixin {

    /**
     * Static and shared across threads: getAndDecrement() > 0 lets only the first 16 relocations
     * be logged, after which the counter just keeps going negative; the rejection budget below
     * works the same way with 8.
     */
    private static final AtomicInteger RELOCATION_LOG_BUDGET = new AtomicInteger(16);
    private static final AtomicInteger REJECTION_LOG_BUDGET = new AtomicInteger(8);

    @Inject(
            method = "generate",
            at = @At("RETURN"),
            cancellable = true)
    private void lannoRix$fitStructureToIsland(
            final RegistryAccess registryAccess,
            final ChunkGenerator chunkGenerator,
            final BiomeSource biomeSource,
            final RandomState randomState,
            final StructureTemplateManager structureTemplateManager,
            final long seed,
            final ChunkPos chunkPos,
            final int references,
            final LevelHeightAccessor heightAccessor,
            final Predicate<Holder<Biome>> validBiome,
            final CallbackInfoReturnable<StructureStart> cir) {
        if (!LannoRixConfig.COMMON.structureVoidGuardEnabled.get()) {
            return;
        }

        final StructureStart start = cir.getReturnValue();
        // There is nothing to fit when generate produced no start or an invalid one.
        if (start == null || !start.isValid()) {
            return;
        }
        if (!(chunkGenerator instanceof NoiseBasedChunkGenerator generator)) {
            return;
        }
        if (!generator.generatorSettings().is(NoiseGeneratorSettings.OVERWORLD)
                || heightAccessor.getMinBuildHeight() != LannoRix.MIN_Y
                || heightAccessor.getHeight() != LannoRix.HEIGHT) {
            return;
        }

        // The double cast through Object is how the mixin reaches the Structure instance it is
        // injected into.
        final Structure structure = (Structure) (Object) this;
        // Lowest piece minY, taken before fitOrRelocate, which may shift the pieces of this same
        // start; Integer.MIN_VALUE when the start has no pieces.
        final int oldMinY = start.getPieces().stream()
                .mapToInt(piece -> piece.getBoundingBox().minY())
                .min()
                .orElse(Integer.MIN_VALUE);
        final StructureIslandPlacement.Result result = StructureIslandPlacement.fitOrRelocate(
                start,
                structure,
                randomState);

        if (result == StructureIslandPlacement.Result.REJECTED) {
            if (REJECTION_LOG_BUDGET.getAndDecrement() > 0) {
                LannoRix.LOGGER.info(
                        "Rejected structure start at chunk [{}, {}]: no Shattered Realm island at this X/Z can support its generated footprint.",
                        chunkPos.x,
                        chunkPos.z);
            }
            // Replacing the return value drops the start, so callers receive the invalid start
            // instead of the generated one.
            cir.setReturnValue(StructureStart.INVALID_START);
            return;
        }

        if (result == StructureIslandPlacement.Result.RELOCATED) {
            // Drop the cached bounding box so it is recomputed from the moved pieces.
            ((StructureStartAccessor) (Object) start).lannoRix$setCachedBoundingBox(null);
            if (RELOCATION_LOG_BUDGET.getAndDecrement() > 0) {
                // Read from the same start after the move, falling back to oldMinY if the piece
                // list is empty.
                final int newMinY = start.getPieces().stream()
                        .mapToInt(piece -> piece.getBoundingBox().minY())
                        .min()
                        .orElse(oldMinY);
                LannoRix.LOGGER.info(
                        "Relocated buried structure start at chunk [{}, {}] from minY={} to minY={} so it fits a Shattered Realm island. X/Z placement and structure layout were preserved.",
                        chunkPos.x,
                        chunkPos.z,
                        oldMinY,
                        newMinY);
            }
        }
    }
}
