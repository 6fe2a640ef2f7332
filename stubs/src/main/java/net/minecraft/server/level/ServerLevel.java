// Stand-in for the game's ServerLevel: a generated dimension, its chunks and its spawn.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final ServerChunkCache chunkSource;
    private final long seed;
    private final BiomeManager biomeManager;
    private final StructureManager structureManager = new StructureManager();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType,
            ChunkGenerator generator, RandomState randomState, long seed) {
        this.server = server;
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(generator, randomState);
        this.biomeManager = new BiomeManager((x, y, z) -> generator.getBiomeSource().getNoiseBiome(x, y, z, randomState.sampler()));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinBuildHeight() {
        return dimensionType.value().minY();
    }

    public int getHeight() {
        return dimensionType.value().height();
    }

    public long getSeed() {
        return seed;
    }

    public ServerLevel getLevel() {
        return this;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    /**
     * The angle is dropped here, while the game stores it with the spawn position.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        spawnPos = pos.immutable();
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }

    /** The chunk, generated through every status first if needed. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk != null) {
            return chunk;
        }
        ChunkGenerator generator = chunkSource.getGenerator();
        RandomState randomState = chunkSource.randomState();
        chunk = new LevelChunk(new ChunkPos(x, z), this);
        // Each chunk generates alone and its decoration can write only into itself, while the game
        // decorates with the neighbouring chunks available.
        WorldGenRegion region = new WorldGenRegion(this, chunk);
        generator.createStructures(registryAccess(), randomState, chunk, this, seed);
        chunk.fillBiomesFromNoise(generator.getBiomeSource(), randomState.sampler());
        generator.fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
        generator.buildSurface(region, structureManager, randomState, chunk);
        for (GenerationStep.Carving step : GenerationStep.Carving.values()) {
            generator.applyCarvers(region, seed, randomState, biomeManager, structureManager, chunk, step);
        }
        generator.applyBiomeDecoration(region, chunk, structureManager);
        chunks.put(ChunkPos.asLong(x, z), chunk);
        return chunk;
    }

    /** A generated chunk's block; elsewhere the block the noise gives there. */
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk != null) {
            return chunk.getBlockState(pos);
        }
        // Where the chunk is not generated, this reads the raw noise column, with no surface,
        // carvers or features, while the game generates the chunk to read it.
        return chunkSource.getGenerator().getBaseColumn(pos.getX(), pos.getZ(), this, chunkSource.randomState()).getBlock(pos.getY());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, and true comes back even when the state was already there, while the
        // game's chunk reports an unchanged state as no change.
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state, false) != null;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x >> 4, z >> 4));
        if (chunk != null) {
            return chunk.getHeight(type, x & 15, z & 15);
        }
        // The game's Level gives the minimum build height where the chunk is not loaded, but this
        // asks the generator instead.
        return chunkSource.getGenerator().getBaseHeight(x, z, type, this, chunkSource.randomState());
    }
}
