/*
 * After a chunk's biome decoration, turns large lava bodies that touch air, or that reach the edge
 * of the scanned height band, into air. This only happens in the overworld noise generator with
 * LannoRix's exact build range, and only when the config flag is on. A triple loop visits every
 * scanned block of the chunk, and each unvisited lava block starts a breadth-first flood fill over
 * the six face neighbours. All fills share one visited array, so each block is filled at most
 * once. A fill records the body's block count and bounding box, and an exposed body that is large,
 * tall or wide enough is then cleared.
 */
package dev.lannorix.mixin;

import dev.lannorix.LannoRix;
import dev.lannorix.LannoRixConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkGenerator.class)
public abstract class ExposedLavaCleanupMixin {
    /**
     * An exposed body with at least this many blocks is removed whatever its shape.
     */
    private static final int MIN_PATHOLOGICAL_COMPONENT = 24;
    /**
     * An exposed body spanning this many Y levels is removed on height alone, for example a
     * six-block-tall curtain.
     */
    private static final int MIN_PATHOLOGICAL_VERTICAL_SPAN = 6;
    /**
     * An exposed body this wide on X or on Z is removed on width alone, for example a thin sheet
     * eight blocks across.
     */
    private static final int MIN_PATHOLOGICAL_HORIZONTAL_SPAN = 8;

    /**
     * Runs at the end of applyBiomeDecoration, after features have placed their lava.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("TAIL"))
    private void lannoRix$removeExposedLavaSheets(WorldGenLevel level, ChunkAccess chunk,
            StructureManager structureManager, CallbackInfo ci) {
        if (!LannoRixConfig.COMMON.lavaCurtainCleanupEnabled.get()) {
            return;
        }

        ChunkGenerator self = (ChunkGenerator) (Object) this;
        // Other generators, other settings and altered build ranges return without changes.
        if (!(self instanceof NoiseBasedChunkGenerator noiseGenerator)
                || !noiseGenerator.generatorSettings().is(NoiseGeneratorSettings.OVERWORLD)
                || level.getMinBuildHeight() != LannoRix.MIN_Y
                || level.getHeight() != LannoRix.HEIGHT) {
            return;
        }

        // Both bounds are inclusive, which is why each maximum subtracts one.
        int minY = Math.max(LannoRix.TERRAIN_MIN_Y, level.getMinBuildHeight());
        int maxY = Math.min(LannoRix.MAX_Y_EXCLUSIVE - 1, level.getMaxBuildHeight() - 1);
        int height = maxY - minY + 1;
        if (height <= 0) {
            return;
        }

        // Holds one flag per scanned block, indexed by lannoRix$index, with 256 entries for each Y
        // layer.
        boolean[] visited = new boolean[16 * 16 * height];
        int baseX = chunk.getPos().getMinBlockX();
        int baseZ = chunk.getPos().getMinBlockZ();
        int removed = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();

        for (int y = minY; y <= maxY; y++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int localX = 0; localX < 16; localX++) {
                    int startIndex = lannoRix$index(localX, y, localZ, minY);
                    if (visited[startIndex]) {
                        continue;
                    }

                    pos.set(baseX + localX, y, baseZ + localZ);
                    // Non-lava blocks are marked as well, so each is checked only once by the
                    // outer scan.
                    if (!chunk.getBlockState(pos).is(Blocks.LAVA)) {
                        visited[startIndex] = true;
                        continue;
                    }

                    // Flood-fill the connected lava body starting here
                    List<Integer> component = new ArrayList<>();
                    // Each block is marked visited before it is queued, so no index is queued
                    // twice. The component list keeps every dequeued index for the removal pass.
                    ArrayDeque<Integer> queue = new ArrayDeque<>();
                    visited[startIndex] = true;
                    queue.add(startIndex);
                    boolean exposed = false;

                    // The bounding box starts at the seed block and grows as blocks are dequeued.
                    int minLocalX = localX;
                    int maxLocalX = localX;
                    int minLocalZ = localZ;
                    int maxLocalZ = localZ;
                    int minComponentY = y;
                    int maxComponentY = y;

                    while (!queue.isEmpty()) {
                        int packed = queue.removeFirst();
                        component.add(packed);

                        // This is the inverse of lannoRix$index. For example, 291 gives y
                        // offset 1 and remainder 35, so cz is 2 and cx is 3.
                        int cyOffset = packed / 256;
                        int remainder = packed - cyOffset * 256;
                        int cz = remainder / 16;
                        int cx = remainder - cz * 16;
                        int cy = minY + cyOffset;

                        minLocalX = Math.min(minLocalX, cx);
                        maxLocalX = Math.max(maxLocalX, cx);
                        minLocalZ = Math.min(minLocalZ, cz);
                        maxLocalZ = Math.max(maxLocalZ, cz);
                        minComponentY = Math.min(minComponentY, cy);
                        maxComponentY = Math.max(maxComponentY, cy);

                        // Exposure on any face marks the whole body as exposed. The fill still
                        // continues so that the body's full extent is measured.
                        exposed |= lannoRix$visitNeighbor(chunk, level, visited, queue, baseX, baseZ,
                                cx + 1, cy, cz, minY, maxY, neighbor);
                        exposed |= lannoRix$visitNeighbor(chunk, level, visited, queue, baseX, baseZ,
                                cx - 1, cy, cz, minY, maxY, neighbor);
                        exposed |= lannoRix$visitNeighbor(chunk, level, visited, queue, baseX, baseZ,
                                cx, cy, cz + 1, minY, maxY, neighbor);
                        exposed |= lannoRix$visitNeighbor(chunk, level, visited, queue, baseX, baseZ,
                                cx, cy, cz - 1, minY, maxY, neighbor);
                        exposed |= lannoRix$visitNeighbor(chunk, level, visited, queue, baseX, baseZ,
                                cx, cy + 1, cz, minY, maxY, neighbor);
                        exposed |= lannoRix$visitNeighbor(chunk, level, visited, queue, baseX, baseZ,
                                cx, cy - 1, cz, minY, maxY, neighbor);
                    }

                    // Spans count blocks inclusively, so a body from Y 10 to Y 15 has a vertical
                    // span of 6 and qualifies on that alone.
                    int verticalSpan = maxComponentY - minComponentY + 1;
                    int xSpan = maxLocalX - minLocalX + 1;
                    int zSpan = maxLocalZ - minLocalZ + 1;
                    // A body must be exposed and also meet at least one threshold. A sealed pocket
                    // of any size stays, as does a 5-block exposed puddle inside a 3 by 3 by 2
                    // box.
                    boolean pathological = exposed && (component.size() >= MIN_PATHOLOGICAL_COMPONENT
                            || verticalSpan >= MIN_PATHOLOGICAL_VERTICAL_SPAN
                            || xSpan >= MIN_PATHOLOGICAL_HORIZONTAL_SPAN
                            || zSpan >= MIN_PATHOLOGICAL_HORIZONTAL_SPAN);

                    if (!pathological) {
                        continue;
                    }

                    for (int packed : component) {
                        int cyOffset = packed / 256;
                        int remainder = packed - cyOffset * 256;
                        int cz = remainder / 16;
                        int cx = remainder - cz * 16;
                        int cy = minY + cyOffset;
                        pos.set(baseX + cx, cy, baseZ + cz);
                        // Only blocks that still read as lava are replaced and counted.
                        if (chunk.getBlockState(pos).is(Blocks.LAVA)) {
                            chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
                            removed++;
                        }
                    }
                }
            }
        }

        // Logs at debug level only when at least one block was removed.
        if (removed > 0) {
            LannoRix.LOGGER.debug("Removed {} exposed pathological lava blocks from generated chunk {}.",
                    removed, chunk.getPos());
        }
    }

    /**
     * Queues an unvisited in-chunk lava neighbor and reports whether the neighbor exposes the lava body
     * (air, or outside the scanned height range).
     */
    private static boolean lannoRix$visitNeighbor(ChunkAccess chunk, WorldGenLevel level, boolean[] visited,
            ArrayDeque<Integer> queue, int baseX, int baseZ, int localX, int y, int localZ, int minY, int maxY,
            BlockPos.MutableBlockPos scratch) {
        int worldX = baseX + localX;
        int worldZ = baseZ + localZ;
        // A neighbour beyond the scanned band counts as exposure, so a body touching minY or maxY
        // is treated as exposed.
        if (y < minY || y > maxY) {
            return true;
        }

        scratch.set(worldX, y, worldZ);
        // Neighbours across the chunk edge are read from the level and never queued, so a fill
        // stays inside this chunk. Such a neighbour exposes the body only if it is air.
        if (localX < 0 || localX >= 16 || localZ < 0 || localZ >= 16) {
            BlockState state = level.getBlockState(scratch);
            return state.isAir();
        }

        int index = lannoRix$index(localX, y, localZ, minY);
        // The outer scan also marks the non-lava blocks it passes, so a visited neighbor may be air.
        if (visited[index]) {
            // A visited neighbour that belongs to the same body is lava, so it returns false here.
            return chunk.getBlockState(scratch).isAir();
        }

        BlockState state = chunk.getBlockState(scratch);
        // Unvisited lava joins the fill and does not count as exposure.
        if (state.is(Blocks.LAVA)) {
            visited[index] = true;
            queue.addLast(index);
            return false;
        }

        // Any other block seals that face unless it is air.
        return state.isAir();
    }

    // Packs a chunk-local position into a single index: 256 entries per layer, 16 per row
    private static int lannoRix$index(int localX, int y, int localZ, int minY) {
        // Callers must keep localX and localZ within 0 to 15 and y within minY to maxY. For
        // example, (5, minY + 2, 0) packs to 517.
        return (y - minY) * 256 + localZ * 16 + localX;
    }
}
