/*
 * Finds the exposed tops of floating-island layers in a chunk and the biome each column's surface
 * belongs to. collectRoofs builds one IslandEnvelope sampler for the chunk and walks every column
 * from the top down. It records each block where the envelope allows terrain but not the block
 * above, provided the chunk holds a non-air, fluid-free block there. Each roof carries its
 * position among the column's roofs, counted from the top. It also carries the biome sampled once
 * for the whole column.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public final class IslandSurfaceSupport {
    /**
     * Lowest Y at which a column's surface biome is sampled; roofs below it also count as lower surfaces.
     */
    public static final int SURFACE_BIOME_REFERENCE_Y = 96;

    private IslandSurfaceSupport() {
    }

    /**
     * localX and localZ are chunk-relative, while x, y and z are the world coordinates of the roof
     * block. Ordinal 0 marks the highest roof recorded in its column.
     */
    public record Roof(int localX, int localZ, int x, int y, int z, int ordinal,
                       Holder<Biome> surfaceBiome) {
        public BlockPos plantingPos() {
            return new BlockPos(x, y + 1, z);
        }

        public boolean needsSecondaryDecoration() {
            // Every roof below the topmost one in its column, or any roof below the reference height.
            return ordinal > 0 || y < SURFACE_BIOME_REFERENCE_Y;
        }
    }

    /**
     * Takes the column's top block from the generation heightmap and samples the biome there. For
     * example, a column topping out at y 40 is sampled at y 96, and one topping out at y 200 is
     * sampled at y 200. The result is then held between TERRAIN_MIN_Y and the band's last block.
     */
    public static Holder<Biome> surfaceBiome(
            BiomeManager biomeManager,
            ChunkAccess chunk,
            int localX,
            int localZ,
            BlockPos.MutableBlockPos cursor
    ) {
        int x = chunk.getPos().getMinBlockX() + localX;
        int z = chunk.getPos().getMinBlockZ() + localZ;
        int highest = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ) - 1;
        // Sample at or above the reference height, kept inside the island band.
        int sampleY = Math.max(SURFACE_BIOME_REFERENCE_Y, highest);
        sampleY = Math.max(LannoRix.TERRAIN_MIN_Y,
                Math.min(LannoRix.MAX_Y_EXCLUSIVE - 1, sampleY));
        cursor.set(x, sampleY, z);
        return biomeManager.getBiome(cursor);
    }

    public static List<Roof> collectRoofs(
            ChunkAccess chunk,
            RandomState randomState,
            BiomeManager biomeManager
    ) {
        List<Roof> roofs = new ArrayList<>();
        IslandEnvelope.Sampler envelope = IslandEnvelope.forChunk(randomState, chunk.getPos());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scanning starts at the lower of the chunk's top block and the band's top block, so
        // neither the chunk nor the envelope is queried beyond its range.
        int maxY = Math.min(chunk.getMaxBuildHeight() - 1, LannoRix.MAX_Y_EXCLUSIVE - 1);
        for (int localX = 0; localX < 16; localX++) {
            int x = chunk.getPos().getMinBlockX() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int z = chunk.getPos().getMinBlockZ() + localZ;
                Holder<Biome> surfaceBiome = surfaceBiome(biomeManager, chunk, localX, localZ, cursor);
                int ordinal = 0;
                // ordinal advances only when a real block is found. An envelope edge with no block
                // in the chunk therefore does not shift the numbering of the roofs below it.
                for (int y = maxY; y >= LannoRix.TERRAIN_MIN_Y; y--) {
                    // A roof is a solid, non-fluid block at the top edge of an envelope band.
                    if (envelope.allowsTerrain(localX, y, localZ)
                            && !envelope.allowsTerrain(localX, y + 1, localZ)) {
                        cursor.set(x, y, z);
                        BlockState state = chunk.getBlockState(cursor);
                        if (!state.isAir() && state.getFluidState().isEmpty()) {
                            roofs.add(new Roof(localX, localZ, x, y, z, ordinal++, surfaceBiome));
                        }
                    }
                }
            }
        }
        return roofs;
    }
}
