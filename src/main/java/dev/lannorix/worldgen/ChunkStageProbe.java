/*
 * Logs snapshots of chunks in three fixed 7x7-chunk windows as each generation stage finishes, so
 * stage results can be compared. logStage filters by window, then logs a sampled fingerprint of
 * the chunk and, for the chunk holding an exact target, a full vertical profile of that one
 * column. classify sorts each block into air, fluid or solid; fingerprint hashes those classes
 * over 25 sampled columns, while profile run-length encodes one column. Two static concurrent key
 * sets, shared by all generation threads, limit each stage and chunk or stage and column to one
 * log line while the class stays loaded.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class ChunkStageProbe {
    /**
     * Block coordinates. Shifting each right by 4 gives chunks (0,0), (16,16) and (-16,16), which
     * are exactly the window centres, so every exact target lies in a target chunk.
     */
    private static final int[][] EXACT_TARGETS = new int[][] {
            {0, 0},
            {256, 256},
            {-256, 256}
    };

    /**
     * Chunk coordinates, not blocks. The centres are 16 chunks apart and the radius is 3, so the
     * windows never overlap: 3 x 49 = 147 target chunks.
     */
    private static final int[][] WINDOW_CENTERS = new int[][] {
            {0, 0},
            {16, 16},
            {-16, 16}
    };

    public static final int WINDOW_RADIUS_CHUNKS = 3;

    /**
     * The same offsets are used on both axes, giving 5 x 5 = 25 sampled columns per chunk,
     * including both edges, 0 and 15.
     */
    private static final int[] SAMPLE_LOCAL = new int[] {0, 4, 8, 12, 15};

    /**
     * Set.add returns false for a key already present, so when threads race on one key only the
     * first logs it.
     */
    private static final Set<String> LOGGED_COLUMNS = ConcurrentHashMap.newKeySet();
    private static final Set<String> LOGGED_FINGERPRINTS = ConcurrentHashMap.newKeySet();

    private ChunkStageProbe() {
    }

    public static boolean isTargetChunk(ChunkPos pos) {
        for (int[] center : WINDOW_CENTERS) {
            // Both axes must be within the radius: chunk (19,13) is 3 from centre (16,16) on each
            // axis and matches, while (20,16) is 4 away in x and fails.
            if (Math.abs(pos.x - center[0]) <= WINDOW_RADIUS_CHUNKS
                    && Math.abs(pos.z - center[1]) <= WINDOW_RADIUS_CHUNKS) {
                return true;
            }
        }
        return false;
    }

    public static void logStage(String stage, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        if (!isTargetChunk(pos)) {
            return;
        }
        logFingerprint(stage, chunk, pos);
        logExactColumns(stage, chunk, pos);
    }

    private static void logFingerprint(String stage, ChunkAccess chunk, ChunkPos pos) {
        // The key includes the stage, for example SURFACE:fp:16:16, so one chunk logs once for
        // each stage.
        String key = stage + ":fp:" + pos.x + ":" + pos.z;
        if (!LOGGED_FINGERPRINTS.add(key)) {
            return;
        }
        // Reads every y from MIN_Y up to MAX_Y_EXCLUSIVE in 25 columns; the dedupe check above
        // limits this cost to once per stage and chunk.
        Fingerprint fp = fingerprint(chunk, LannoRix.MIN_Y, LannoRix.MAX_Y_EXCLUSIVE);
        LannoRix.LOGGER.info(
                "SR_CHUNK_FINGERPRINT stage={} chunkX={} chunkZ={} shapeHash={} columnHash={} sampledColumns={} sampledSolid={} sampledFluid={} columnsWithSolid={} minSolidY={} maxSolidY={}",
                stage,
                pos.x,
                pos.z,
                fp.shapeHash(),
                fp.columnHash(),
                fp.sampledColumns(),
                fp.sampledSolid(),
                fp.sampledFluid(),
                fp.columnsWithSolid(),
                fp.minSolidY(),
                fp.maxSolidY());
    }

    private static void logExactColumns(String stage, ChunkAccess chunk, ChunkPos pos) {
        for (int[] target : EXACT_TARGETS) {
            int x = target[0];
            int z = target[1];
            // Shifting right by 4 floors toward negative infinity, so negative blocks map
            // correctly: -256 >> 4 = -16 and -1 >> 4 = -1, not 0.
            if (pos.x != x >> 4 || pos.z != z >> 4) {
                continue;
            }
            String key = stage + ":column:" + x + ":" + z;
            // Each target falls in a different chunk, so at most one target matches a given chunk.
            if (!LOGGED_COLUMNS.add(key)) {
                return;
            }
            ColumnProfile profile = profile(chunk, x, z, LannoRix.MIN_Y, LannoRix.MAX_Y_EXCLUSIVE);
            LannoRix.LOGGER.info(
                    "SR_REAL_CHUNK_STAGE stage={} chunkX={} chunkZ={} x={} z={} firstOccupied={} lastOccupied={} occupiedBlocks={} fluidBlocks={} intervals={}",
                    stage,
                    pos.x,
                    pos.z,
                    x,
                    z,
                    profile.firstOccupied(),
                    profile.lastOccupied(),
                    profile.occupiedBlocks(),
                    profile.fluidBlocks(),
                    profile.intervals());
        }
    }

    private static Fingerprint fingerprint(ChunkAccess chunk, int minY, int maxYExclusive) {
        // The 64-bit FNV offset basis. shapeHash takes every sampled block's class in order (z
        // outer, x inner, y rising), so any single block changing class alters it; columnHash
        // takes only the per-column summaries.
        long shapeHash = 0xcbf29ce484222325L;
        long columnHash = 0xcbf29ce484222325L;
        long sampledSolid = 0;
        long sampledFluid = 0;
        int columnsWithSolid = 0;
        int minSolidY = Integer.MAX_VALUE;
        int maxSolidY = Integer.MIN_VALUE;
        int sampledColumns = 0;

        ChunkPos cp = chunk.getPos();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int localZ : SAMPLE_LOCAL) {
            for (int localX : SAMPLE_LOCAL) {
                sampledColumns++;
                int worldX = cp.getMinBlockX() + localX;
                int worldZ = cp.getMinBlockZ() + localZ;
                int columnSolid = 0;
                int columnFluid = 0;
                // Sentinels that stay in place when a column has no solid block; they also keep
                // that column out of minSolidY and maxSolidY.
                int firstSolid = Integer.MAX_VALUE;
                int lastSolid = Integer.MIN_VALUE;
                for (int y = minY; y < maxYExclusive; y++) {
                    cursor.set(worldX, y, worldZ);
                    ColumnClass cls = classify(chunk.getBlockState(cursor));
                    // Air, fluid and solid feed the hash as codes 0, 1 and 2, each hashed as four
                    // bytes by fnv.
                    int code = switch (cls) {
                        case AIR -> 0;
                        case FLUID -> 1;
                        case SOLID -> 2;
                    };
                    shapeHash = fnv(shapeHash, code);
                    if (cls == ColumnClass.SOLID) {
                        sampledSolid++;
                        columnSolid++;
                        firstSolid = Math.min(firstSolid, y);
                        lastSolid = Math.max(lastSolid, y);
                    } else if (cls == ColumnClass.FLUID) {
                        sampledFluid++;
                        columnFluid++;
                    }
                }
                if (columnSolid > 0) {
                    columnsWithSolid++;
                    minSolidY = Math.min(minSolidY, firstSolid);
                    maxSolidY = Math.max(maxSolidY, lastSolid);
                }
                columnHash = fnv(columnHash, localX);
                columnHash = fnv(columnHash, localZ);
                columnHash = fnv(columnHash, columnSolid);
                columnHash = fnv(columnHash, columnFluid);
                // A column with no solid hashes Integer.MIN_VALUE for both its first and its last
                // solid y, whichever sentinel each held.
                columnHash = fnv(columnHash, firstSolid == Integer.MAX_VALUE ? Integer.MIN_VALUE : firstSolid);
                columnHash = fnv(columnHash, lastSolid == Integer.MIN_VALUE ? Integer.MIN_VALUE : lastSolid);
            }
        }

        // Unsigned hex keeps a set top bit from printing a minus sign. The min and max read none
        // when no sampled column held a solid block.
        return new Fingerprint(
                Long.toUnsignedString(shapeHash, 16),
                Long.toUnsignedString(columnHash, 16),
                sampledColumns,
                sampledSolid,
                sampledFluid,
                columnsWithSolid,
                minSolidY == Integer.MAX_VALUE ? "none" : Integer.toString(minSolidY),
                maxSolidY == Integer.MIN_VALUE ? "none" : Integer.toString(maxSolidY));
    }

    // FNV-1a step over the four bytes of value, low byte first.
    private static long fnv(long hash, int value) {
        // The multiplies wrap modulo 2^64. A negative value feeds its two's-complement bytes, so
        // Integer.MIN_VALUE hashes as 00, 00, 00, 80.
        hash ^= value & 0xFFL;
        hash *= 1099511628211L;
        hash ^= (value >>> 8) & 0xFFL;
        hash *= 1099511628211L;
        hash ^= (value >>> 16) & 0xFFL;
        hash *= 1099511628211L;
        hash ^= (value >>> 24) & 0xFFL;
        hash *= 1099511628211L;
        return hash;
    }

    private static ColumnProfile profile(ChunkAccess chunk, int x, int z, int minY, int maxYExclusive) {
        int firstOccupied = Integer.MAX_VALUE;
        int lastOccupied = Integer.MIN_VALUE;
        // Counts every non-air block, fluid included.
        int occupied = 0;
        int fluids = 0;
        List<String> intervals = new ArrayList<>();
        ColumnClass current = null;
        int intervalStart = minY;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, minY, z);
        for (int y = minY; y < maxYExclusive; y++) {
            pos.set(x, y, z);
            BlockState state = chunk.getBlockState(pos);
            ColumnClass cls = classify(state);
            if (cls != ColumnClass.AIR) {
                occupied++;
                firstOccupied = Math.min(firstOccupied, y);
                lastOccupied = Math.max(lastOccupied, y);
            }
            if (cls == ColumnClass.FLUID) {
                fluids++;
            }

            // current is null only at the first y. After that, a class change closes the previous
            // run at y - 1. For example, classes S, S, F, A at y 10 to 13 give 10..11=S and
            // 12..12=F here, then 13..13=A after the loop.
            if (current == null) {
                current = cls;
                intervalStart = y;
            } else if (cls != current) {
                appendInterval(intervals, intervalStart, y - 1, current);
                current = cls;
                intervalStart = y;
            }
        }
        if (current != null) {
            // Closes the final run at the top block. If minY >= maxYExclusive, no block is read,
            // no interval is added, and the intervals string is empty.
            appendInterval(intervals, intervalStart, maxYExclusive - 1, current);
        }

        return new ColumnProfile(
                firstOccupied == Integer.MAX_VALUE ? "none" : Integer.toString(firstOccupied),
                lastOccupied == Integer.MIN_VALUE ? "none" : Integer.toString(lastOccupied),
                occupied,
                fluids,
                String.join(",", intervals));
    }

    private static ColumnClass classify(BlockState state) {
        if (state.isAir()) {
            return ColumnClass.AIR;
        }
        // A non-air block whose fluid state is not empty counts as FLUID, so waterlogged blocks
        // are fluid. Every other non-air block, plants included, counts as SOLID.
        return state.getFluidState().isEmpty() ? ColumnClass.SOLID : ColumnClass.FLUID;
    }

    private static void appendInterval(List<String> intervals, int start, int end, ColumnClass type) {
        // Stops at 96 intervals. The next call adds "..." and raises the size to 97, and later
        // calls find a size of 97 and add nothing.
        if (intervals.size() >= 96) {
            if (intervals.size() == 96) {
                intervals.add("...");
            }
            return;
        }
        intervals.add(start + ".." + end + "=" + type.code);
    }

    private enum ColumnClass {
        /**
         * The codes are the letters written after "=" in the interval strings, as in 10..11=S.
         */
        AIR("A"),
        FLUID("F"),
        SOLID("S");

        private final String code;

        ColumnClass(String code) {
            this.code = code;
        }
    }

    private record ColumnProfile(String firstOccupied, String lastOccupied, int occupiedBlocks, int fluidBlocks, String intervals) {
    }

    private record Fingerprint(
            String shapeHash,
            String columnHash,
            int sampledColumns,
            long sampledSolid,
            long sampledFluid,
            int columnsWithSolid,
            String minSolidY,
            String maxSolidY) {
    }
}
