/*
 * Rolls, once per chunk, a one-in-CHANCE chance of placing a small relic: a 3x3 grass pad with a
 * cornflower on it, set inside a 5x5x5 volume that must be all air. One SplittableRandom, seeded
 * from the world seed, the chunk position and SALT, drives the roll and every chosen position. The
 * same seed and chunk therefore always give the same roll and the same candidate positions. After
 * a successful roll, the Y search starts at a random height in MIN_RELIC_Y..MAX_RELIC_Y and wraps
 * through the whole range. The relic goes at the first height whose volume is clear.
 */
package dev.lannorix.mixin;

import dev.lannorix.LannoRix;

import java.util.SplittableRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rare cornflower relic hidden in the world.
 *
 * <p>This hooks the end of the generator's biome decoration stage, so the
 * relic is placed after the decoration steps for the chunk have run. The
 * relic only goes into a fully clear 5x5x5 air volume. The event is
 * biome-agnostic: every biome has the same one-in-a-billion chance per chunk.
 */
@Mixin(value = ChunkGenerator.class, priority = 500)
public abstract class RareCornflowerIslandMixin {

    /**
     * Upper bound for the roll: placement only goes ahead when the draw from 0..CHANCE-1 is
     * exactly 0.
     */
    private static final long CHANCE = 1_000_000_000L;
    private static final long SALT = 0x5348415454455245L;
    private static final int MIN_RELIC_Y = -120;
    private static final int MAX_RELIC_Y = 504;

    @Inject(method = "applyBiomeDecoration", at = @At("TAIL"))
    private void lannoRix$tryPlaceCornflowerRelic(
            final WorldGenLevel level,
            final ChunkAccess chunk,
            final StructureManager structureManager,
            final CallbackInfo ci) {
        // Going through Object lets the mixin, whose static type is its own class, test whether
        // the injected generator is a NoiseBasedChunkGenerator.
        final Object self = this;
        if (!(self instanceof NoiseBasedChunkGenerator generator)) {
            return;
        }
        // Only overworld noise settings with the build height LannoRix expects are handled, and
        // any other generator returns before the random is drawn.
        if (!generator.generatorSettings().is(NoiseGeneratorSettings.OVERWORLD)
                || level.getMinBuildHeight() != LannoRix.MIN_Y || level.getHeight() != LannoRix.HEIGHT) {
            return;
        }

        final long chunkKey = chunk.getPos().toLong();
        final SplittableRandom random = new SplittableRandom(level.getSeed() ^ chunkKey ^ SALT);
        if (random.nextLong(CHANCE) != 0L) {
            return;
        }

        // Keep the relic and its clear volume away from the chunk edges.
        final int centerX = chunk.getPos().getMinBlockX() + 3 + random.nextInt(10);
        // Same 3 + nextInt(10) offset as X, giving local 3..12, so the ±2 clear volume covers
        // local 1..14 on both axes.
        final int centerZ = chunk.getPos().getMinBlockZ() + 3 + random.nextInt(10);
        // With the bounds given this is 504 - (-120) + 1 = 625 candidate heights.
        final int verticalRange = MAX_RELIC_Y - MIN_RELIC_Y + 1;
        final int startingY = MIN_RELIC_Y + random.nextInt(verticalRange);

        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int offset = 0; offset < verticalRange; offset++) {
            // Wraps past MAX_RELIC_Y back to MIN_RELIC_Y, so each height is tried once; e.g.
            // startingY 500 with offset 10 gives floorMod(630, 625) = 5, so y = -115.
            final int y = MIN_RELIC_Y + Math.floorMod(startingY - MIN_RELIC_Y + offset, verticalRange);
            if (!lannoRix$isClearForRelic(chunk, centerX, y, centerZ, cursor)) {
                continue;
            }
            lannoRix$placeRelic(chunk, centerX, y, centerZ, cursor);
            LannoRix.LOGGER.debug(
                    "Generated the billion-to-one cornflower relic at [{}, {}, {}] in chunk {}.",
                    centerX,
                    y,
                    centerZ,
                    chunk.getPos());
            return;
        }

        // Reached only when no height in the range had a fully clear volume, and then the chunk is
        // left unchanged.
        LannoRix.LOGGER.debug(
                "Billion-to-one cornflower relic roll succeeded in chunk {}, but no clear placement volume was found.",
                chunk.getPos());
    }

    /**
     * Checks all 125 cells of the 5x5x5 cube centred on the given point, reusing the caller's
     * cursor, and returns false at the first cell that is not air.
     */
    private static boolean lannoRix$isClearForRelic(
            final ChunkAccess chunk,
            final int centerX,
            final int y,
            final int centerZ,
            final BlockPos.MutableBlockPos cursor) {
        for (int dy = -2; dy <= 2; dy++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dx = -2; dx <= 2; dx++) {
                    cursor.set(centerX + dx, y + dy, centerZ + dz);
                    if (!chunk.getBlockState(cursor).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes the grass pad at y and the flower at y + 1; both lie inside the cube that
     * lannoRix$isClearForRelic found to be all air.
     */
    private static void lannoRix$placeRelic(
            final ChunkAccess chunk,
            final int centerX,
            final int y,
            final int centerZ,
            final BlockPos.MutableBlockPos cursor) {
        // A 3x3 grass pad with a single cornflower on its center.
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                cursor.set(centerX + dx, y, centerZ + dz);
                chunk.setBlockState(cursor, Blocks.GRASS_BLOCK.defaultBlockState(), false);
            }
        }
        cursor.set(centerX, y + 1, centerZ);
        chunk.setBlockState(cursor, Blocks.CORNFLOWER.defaultBlockState(), false);
    }
}
