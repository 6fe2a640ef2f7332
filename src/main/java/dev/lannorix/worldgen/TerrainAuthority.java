/*
 * Clears terrain outside the island envelope from a generated chunk. Each of the 256 columns is
 * scanned over the chunk build range, clamped to the world's configured bounds. Every non-air
 * state the chunk envelope disallows, including fluid blocks, is replaced with air. Blocks inside
 * the envelope are never touched. Removal and column counts are only logged while a process-wide
 * budget lasts.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.RandomState;

public final class TerrainAuthority {
    /**
     * Shared by all chunks and threads. Only the first 12 enforce calls that remove something log;
     * later calls keep decrementing without logging.
     */
    private static final AtomicInteger CORRECTION_LOG_BUDGET = new AtomicInteger(12);

    private TerrainAuthority() {
    }

    public static void enforce(RandomState randomState, ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.getPos();
        // The chunk envelope is queried with chunk-local X and Z (0 to 15), while the block cursor
        // uses world coordinates.
        IslandEnvelope.Sampler envelope = IslandEnvelope.forChunk(randomState, chunkPos);
        int minY = Math.max(chunk.getMinBuildHeight(), LannoRix.MIN_Y);
        int maxYExclusive = Math.min(chunk.getMaxBuildHeight(), LannoRix.MAX_Y_EXCLUSIVE);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int removed = 0;
        int touchedColumns = 0;
        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunkPos.getMinBlockX() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunkPos.getMinBlockZ() + localZ;
                boolean touched = false;
                for (int y = minY; y < maxYExclusive; y++) {
                    cursor.set(worldX, y, worldZ);
                    BlockState actual = chunk.getBlockState(cursor);
                    if (!actual.isAir() && !envelope.allowsTerrain(localX, y, localZ)) {
                        chunk.setBlockState(cursor, Blocks.AIR.defaultBlockState(), false);
                        removed++;
                        touched = true;
                    }
                }
                if (touched) {
                    touchedColumns++;
                }
            }
        }
        // The budget is only consumed by chunks that actually lost blocks, because removed is
        // tested first.
        if (removed > 0 && CORRECTION_LOG_BUDGET.getAndDecrement() > 0) {
            LannoRix.LOGGER.info(
                    "Terrain authority clipped {} out-of-envelope blocks across {} columns in chunk [{}, {}]. "
                            + "External worldgen remains untouched inside the island envelope.",
                    removed, touchedColumns, chunkPos.x, chunkPos.z);
        }
    }
}
