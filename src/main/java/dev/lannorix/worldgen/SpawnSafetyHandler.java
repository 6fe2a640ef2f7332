/*
 * Replaces vanilla's overworld spawn choice with a search for stable ground. The search reads the
 * chunk generator's predicted terrain through getBaseHeight and getBaseColumn. It runs only when
 * safe spawn is enabled in the config and the overworld's build range matches the reshaped one.
 * findSafeSpawn tests the origin first and then square rings of grid points 128 blocks apart.
 * inspectCandidate rejects or scores each point, and better keeps the highest score. A found point
 * becomes the default spawn and the event is canceled; otherwise the event is left alone and
 * vanilla spawn selection runs.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;
import dev.lannorix.LannoRixConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.event.level.LevelEvent;

public final class SpawnSafetyHandler {
    /**
     * Both the spacing of grid points along a ring and the step between ring radii.
     */
    private static final int SEARCH_STEP = 128;
    /**
     * Offsets applied on both axes, giving a 3x3 patch of 9 columns 24 blocks apart with the
     * candidate at its center.
     */
    private static final int[] SUPPORT_OFFSETS = {-24, 0, 24};
    /**
     * At least 7 of the 9 patch columns must end in solid, fluid-free ground.
     */
    private static final int REQUIRED_SUPPORT_COLUMNS = 7;
    /**
     * The highest surface minus the lowest surface among the supported columns may not exceed 36
     * blocks.
     */
    private static final int MAX_LOCAL_HEIGHT_DELTA = 36;

    private SpawnSafetyHandler() {
    }

    public static void onCreateSpawnPosition(LevelEvent.CreateSpawnPosition event) {
        if (!LannoRixConfig.COMMON.safeSpawnEnabled.get()) {
            return;
        }

        if (event.getLevel() instanceof ServerLevel level) {
            // This guards against worlds where the settings modifier did not take effect, since
            // the search assumes the reshaped height range.
            if (!level.dimension().equals(Level.OVERWORLD)
                    || level.getMinBuildHeight() != LannoRix.MIN_Y
                    || level.getHeight() != LannoRix.HEIGHT) {
                return;
            }
            BlockPos candidate = findSafeSpawn(level, LannoRixConfig.COMMON.safeSpawnSearchRadius.get());
            if (candidate == null) {
                LannoRix.LOGGER.warn("Safe-spawn search found no suitable island; allowing vanilla spawn selection to continue.");
                return;
            }
            level.setDefaultSpawnPos(candidate, 0.0F);
            // Canceling the event keeps vanilla from overwriting the spawn that was just set.
            event.setCanceled(true);
            LannoRix.LOGGER.info("Selected Shattered Realm safe spawn at {}.", candidate);
        }
    }

    private static BlockPos findSafeSpawn(ServerLevel level, int maxRadius) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        // The origin is returned as soon as it qualifies, without comparing it against any ring
        // points.
        SpawnCandidate best = inspectCandidate(level, generator, randomState, 0, 0);
        if (best != null) {
            return best.pos();
        }

        // Walks square rings outward; the best candidate of the first ring with any wins.
        for (int radius = SEARCH_STEP; radius <= maxRadius; radius += SEARCH_STEP) {
            for (int x = -radius; x <= radius; x += SEARCH_STEP) {
                best = better(best, inspectCandidate(level, generator, randomState, x, -radius));
                best = better(best, inspectCandidate(level, generator, randomState, x, radius));
            }
            // The start and end are pulled in by one step so the corners already visited by the
            // row loop are not inspected twice.
            for (int z = -radius + SEARCH_STEP; z <= radius - SEARCH_STEP; z += SEARCH_STEP) {
                best = better(best, inspectCandidate(level, generator, randomState, -radius, z));
                best = better(best, inspectCandidate(level, generator, randomState, radius, z));
            }
            if (best != null) {
                return best.pos();
            }
        }
        return null;
    }

    private static SpawnCandidate inspectCandidate(ServerLevel level, ChunkGenerator generator, RandomState randomState,
                                                   int x, int z) {
        // WORLD_SURFACE_WG gives the first Y above the topmost non-air block, so centerY - 1 is
        // the top block. Heights at or below -88, or at or above 500, are rejected outright.
        int centerY = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
        if (centerY <= -88 || centerY >= 500) {
            return null;
        }
        var centerColumn = generator.getBaseColumn(x, z, level, randomState);
        BlockState centerFloor = centerColumn.getBlock(centerY - 1);
        // Air or any block carrying a fluid, such as water or a waterlogged block, does not count
        // as ground.
        if (centerFloor.isAir() || !centerFloor.getFluidState().isEmpty()) {
            return null;
        }

        int supported = 0;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int dx : SUPPORT_OFFSETS) {
            for (int dz : SUPPORT_OFFSETS) {
                int sx = x + dx;
                int sz = z + dz;
                int y = generator.getBaseHeight(sx, sz, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
                // A patch column at or below -92 is skipped rather than counted, so it leaves the
                // min and max untouched.
                if (y <= -92) {
                    continue;
                }
                var column = generator.getBaseColumn(sx, sz, level, randomState);
                BlockState floor = column.getBlock(y - 1);
                if (!floor.isAir() && floor.getFluidState().isEmpty()) {
                    supported++;
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }

        // When supported is below 7 the check short-circuits, so the sentinel min and max are only
        // subtracted once at least one column has set them.
        if (supported < REQUIRED_SUPPORT_COLUMNS || maxY - minY > MAX_LOCAL_HEIGHT_DELTA) {
            return null;
        }

        int preferredY = 128;
        int yPenalty = Math.abs(centerY - preferredY);
        int distancePenalty = (int) Math.min(10_000, Math.sqrt((double) x * x + (double) z * z) / 8.0D);
        // Example: 9 supported columns, centerY 140 and position (128, 0) give 9000 - 12*2 - 128/8
        // = 8960. The Y term is at most 742 across the accepted height range, so on its own it can
        // never outweigh one extra support column.
        int score = supported * 1000 - yPenalty * 2 - distancePenalty;
        return new SpawnCandidate(new BlockPos(x, centerY, z), score);
    }

    private static SpawnCandidate better(SpawnCandidate current, SpawnCandidate candidate) {
        if (candidate == null) {
            return current;
        }
        // The comparison is strict, so on equal scores the point inspected first is kept.
        if (current == null || candidate.score() > current.score()) {
            return candidate;
        }
        return current;
    }

    private record SpawnCandidate(BlockPos pos, int score) {
    }
}
