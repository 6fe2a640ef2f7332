// Stand-in for the game's ChunkAccess: a chunk's blocks over the build range, its biomes and structure starts.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final int minY;
    private final int height;
    private final BlockState[] blocks;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private Holder<Biome>[] biomes;
    private NoiseChunk noiseChunk;
    private CarvingMask carvingMask;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor level) {
        this.pos = pos;
        this.minY = level.getMinBuildHeight();
        this.height = level.getHeight();
        this.blocks = new BlockState[16 * 16 * height];
        Arrays.fill(blocks, Blocks.AIR.defaultBlockState());
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinBuildHeight() {
        return minY;
    }

    public int getHeight() {
        return height;
    }

    private int index(BlockPos pos) {
        int localX = pos.getX() - this.pos.getMinBlockX();
        int localZ = pos.getZ() - this.pos.getMinBlockZ();
        int y = pos.getY() - minY;
        // Positions outside this chunk's X and Z give -1, so reads give air and writes fail, while
        // the game's chunks mask X and Z with 15 instead.
        if (localX < 0 || localX >= 16 || localZ < 0 || localZ >= 16 || y < 0 || y >= height) {
            return -1;
        }
        return (y * 16 + localZ) * 16 + localX;
    }

    /** Air outside the chunk or the build range. */
    public BlockState getBlockState(BlockPos pos) {
        int index = index(pos);
        return index < 0 ? Blocks.AIR.defaultBlockState() : blocks[index];
    }

    /** Returns the previous state, or null where the position lies outside the chunk. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        int index = index(pos);
        if (index < 0) {
            return null;
        }
        // The previous state comes back even when it is unchanged, while the game's LevelChunk
        // returns null then.
        BlockState previous = blocks[index];
        blocks[index] = state;
        return previous;
    }

    /** The Y above the highest block that the heightmap type counts, or the min build height. */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        for (int y = height - 1; y >= 0; y--) {
            if (type.isOpaque().test(blocks[(y * 16 + (localZ & 15)) * 16 + (localX & 15)])) {
                // This returns the Y above the top block, while the game's chunk returns the top
                // block's own Y and its Level adds the one.
                return minY + y + 1;
            }
        }
        return minY;
    }

    /** Samples the biome source once per 4x4x4 quart of the chunk. */
    @SuppressWarnings("unchecked")
    public void fillBiomesFromNoise(BiomeSource source, Climate.Sampler sampler) {
        int quartsY = height >> 2;
        biomes = new Holder[4 * quartsY * 4];
        for (int qx = 0; qx < 4; qx++) {
            for (int qy = 0; qy < quartsY; qy++) {
                for (int qz = 0; qz < 4; qz++) {
                    biomes[(qy * 4 + qz) * 4 + qx] = source.getNoiseBiome((pos.getMinBlockX() >> 2) + qx, (minY >> 2) + qy, (pos.getMinBlockZ() >> 2) + qz, sampler);
                }
            }
        }
    }

    /** The biome at quart coordinates, clamped into this chunk. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // X and Z are clamped here, while the game wraps them with & 3 and clamps only Y.
        int qx = Math.max(0, Math.min(3, quartX - (pos.getMinBlockX() >> 2)));
        int qz = Math.max(0, Math.min(3, quartZ - (pos.getMinBlockZ() >> 2)));
        int qy = Math.max(0, Math.min((height >> 2) - 1, quartY - (minY >> 2)));
        return biomes[(qy * 4 + qz) * 4 + qx];
    }

    public NoiseChunk getOrCreateNoiseChunk(Function<ChunkAccess, NoiseChunk> factory) {
        if (noiseChunk == null) {
            noiseChunk = factory.apply(this);
        }
        return noiseChunk;
    }

    public CarvingMask getOrCreateCarvingMask() {
        if (carvingMask == null) {
            carvingMask = new CarvingMask(height, minY);
        }
        return carvingMask;
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return starts;
    }
}
