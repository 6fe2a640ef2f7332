/*
 * Once the server has started, this loads the chunks in square windows around three chunk centers
 * in the overworld and passes each one to ChunkStageProbe.logStage with the label FINAL, logging
 * progress every 25 chunks. It runs only when the overworld's minimum build height and height
 * equal LannoRix.MIN_Y and LannoRix.HEIGHT. Chunk coordinates are packed into longs in an
 * insertion-ordered set, so chunks shared by overlapping windows are visited once.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * On server start, logs final-stage fingerprints for square chunk windows
 * around a few fixed centers in the overworld.
 */
public final class FinalChunkProbe {
    /**
     * These are chunk coordinates; chunk 16 starts at block 256, so the centers line up with the
     * block columns probed by DensityProbe.
     */
    private static final int[][] WINDOW_CENTERS = {
            { 0, 0 },
            { 16, 16 },
            { -16, 16 }
    };

    private FinalChunkProbe() {
    }

    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel level = event.getServer().overworld();
        if (level == null
                || !level.dimension().equals(Level.OVERWORLD)
                || level.getMinBuildHeight() != LannoRix.MIN_Y
                || level.getHeight() != LannoRix.HEIGHT) {
            return;
        }

        // With radius r each window holds (2r + 1)^2 chunks, for example 25 for r = 2, and the set
        // drops any duplicates while keeping window order.
        Set<Long> targets = new LinkedHashSet<>();
        int radius = ChunkStageProbe.WINDOW_RADIUS_CHUNKS;
        for (int[] center : WINDOW_CENTERS) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    int cx = center[0] + dx;
                    int cz = center[1] + dz;
                    targets.add(pack(cx, cz));
                }
            }
        }

        LannoRix.LOGGER.info(
                "SR_SPATIAL_PROBE_BEGIN build=1.2.14-spatial-fingerprint-v1 chunks={} windows={} radius={} sampledColumnsPerChunk=25",
                targets.size(),
                WINDOW_CENTERS.length,
                radius);

        int completed = 0;
        for (long packed : targets) {
            int cx = unpackX(packed);
            int cz = unpackZ(packed);
            // getChunk returns a fully generated chunk, generating it first if needed, so the
            // first run over unvisited chunks can take a long time.
            LevelChunk chunk = level.getChunk(cx, cz);
            ChunkStageProbe.logStage("FINAL", chunk);
            completed++;

            if (completed % 25 == 0 || completed == targets.size()) {
                LannoRix.LOGGER.info(
                        "SR_SPATIAL_PROBE_PROGRESS completed={} total={}",
                        completed,
                        targets.size());
            }
        }
        LannoRix.LOGGER.info(
                "SR_SPATIAL_PROBE_END build=1.2.14-spatial-fingerprint-v1 chunks={}",
                targets.size());
    }

    private static long pack(int x, int z) {
        // The high 32 bits hold x. z is masked to its low 32 bits so that a negative z cannot set
        // the high bits by sign extension; for example, (-1, 1) packs to 0xFFFFFFFF00000001.
        return ((long) x << 32) ^ (z & 0xffff_ffffL);
    }

    private static int unpackX(long packed) {
        // The arithmetic shift restores the sign of a negative x.
        return (int) (packed >> 32);
    }

    private static int unpackZ(long packed) {
        // The cast keeps only the low 32 bits, which hold z.
        return (int) packed;
    }
}
