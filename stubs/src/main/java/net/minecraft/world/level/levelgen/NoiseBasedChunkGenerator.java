// Stand-in for the game's NoiseBasedChunkGenerator: terrain from the noise settings' router.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    private final Supplier<Aquifer.FluidPicker> globalFluidPicker;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
        // Water below sea level, lava below Y -54 (or the sea level if lower), as the game's default.
        this.globalFluidPicker = () -> {
            NoiseGeneratorSettings value = settings.value();
            Aquifer.FluidStatus lava = new Aquifer.FluidStatus(-54, Blocks.LAVA.defaultBlockState());
            Aquifer.FluidStatus sea = new Aquifer.FluidStatus(value.seaLevel(), value.defaultFluid());
            return (x, y, z) -> y < Math.min(-54, value.seaLevel()) ? lava : sea;
        };
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return settings;
    }

    @Override
    public int getMinY() {
        return settings.value().noiseSettings().minY();
    }

    @Override
    public int getGenDepth() {
        return settings.value().noiseSettings().height();
    }

    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    private NoiseChunk createNoiseChunk(ChunkAccess chunk, StructureManager structureManager, Blender blender, RandomState randomState) {
        return new NoiseChunk(chunk.getPos().getMinBlockX(), chunk.getPos().getMinBlockZ(), 16,
                settings.value().noiseSettings(), randomState.router().finalDensity());
    }

    /** Fills the noise range: the default block where the density is positive, the fluid picker's fluid elsewhere. */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        NoiseChunk noise = chunk.getOrCreateNoiseChunk(c -> createNoiseChunk(c, structureManager, blender, randomState));
        Aquifer aquifer = Aquifer.createDisabled(globalFluidPicker.get());
        BlockState defaultBlock = settings.value().defaultBlock();
        int minY = Math.max(noise.minY(), chunk.getMinBuildHeight());
        int maxY = Math.min(noise.maxYExclusive(), chunk.getMaxBuildHeight());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.getPos().getMinBlockX(); x < chunk.getPos().getMinBlockX() + 16; x++) {
            for (int z = chunk.getPos().getMinBlockZ(); z < chunk.getPos().getMinBlockZ() + 16; z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockState state = noise.density(x, y, z) > 0.0 ? defaultBlock : aquifer.computeSubstance(x, y, z);
                    if (!state.isAir()) {
                        chunk.setBlockState(pos.set(x, y, z), state, false);
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        NoiseGeneratorSettings value = settings.value();
        randomState.surfaceSystem().buildSurface(level.getBiomeManager(), new WorldGenerationContext(this, level), chunk,
                value.defaultBlock(), value.surfaceRule());
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        NoiseColumn column = getBaseColumn(x, z, level, randomState);
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(column.getBlock(y))) {
                return y + 1;
            }
        }
        return level.getMinBuildHeight();
    }

    /** The column the noise gives at block X/Z, without building a chunk. */
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        NoiseGeneratorSettings value = settings.value();
        int cellWidth = value.noiseSettings().noiseSizeHorizontal() * 4;
        NoiseChunk noise = new NoiseChunk(Math.floorDiv(x, cellWidth) * cellWidth, Math.floorDiv(z, cellWidth) * cellWidth,
                1, value.noiseSettings(), randomState.router().finalDensity());
        Aquifer aquifer = Aquifer.createDisabled(globalFluidPicker.get());
        BlockState[] column = new BlockState[level.getHeight()];
        for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
            BlockState state = Blocks.AIR.defaultBlockState();
            if (y >= noise.minY() && y < noise.maxYExclusive()) {
                state = noise.density(x, y, z) > 0.0 ? value.defaultBlock() : aquifer.computeSubstance(x, y, z);
            }
            column[y - level.getMinBuildHeight()] = state;
        }
        return new NoiseColumn(level.getMinBuildHeight(), column);
    }
}
