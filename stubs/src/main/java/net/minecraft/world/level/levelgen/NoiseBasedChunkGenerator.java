// Stand-in for the game's NoiseBasedChunkGenerator: terrain from the noise settings' router.
package net.minecraft.world.level.levelgen;

import com.yungnickyoung.minecraft.bettercaves.worldgen.controller.MasterController;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.CaveWorldCarver;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    private final Supplier<Aquifer.FluidPicker> globalFluidPicker;
    /** The overworld's cave carver: one tunnel in about seven chunks, lava at the bottom of the generated range. */
    private static final CaveWorldCarver CAVE = new CaveWorldCarver();
    private static final CarverConfiguration CAVE_CONFIGURATION = new CarverConfiguration(0.15F, VerticalAnchor.aboveBottom(8),
            VerticalAnchor.absolute(180), VerticalAnchor.aboveBottom(8));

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
        // The aquifer is always disabled here, whatever aquifersEnabled says, and no ore veins,
        // blending or structure terrain adjustment are applied, nor are heightmaps updated; the
        // game's generator uses the noise chunk's aquifer, does these steps and runs the fill on
        // an executor rather than returning an already completed future.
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

    /**
     * In the AIR step: the cave carver's tunnels that start in this chunk or its neighbours, then
     * the Better Caves controller (present here as another mod).
     */
    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
        // One exit: the liquid step carves nothing, but still ends at the method's tail.
        if (step == GenerationStep.Carving.AIR) {
            NoiseChunk noise = chunk.getOrCreateNoiseChunk(c -> createNoiseChunk(c, structureManager, Blender.of(level), randomState));
            CarvingContext context = new CarvingContext(this, level.registryAccess(), level, noise, randomState, settings.value().surfaceRule());
            Aquifer aquifer = Aquifer.createDisabled(globalFluidPicker.get());
            CarvingMask mask = chunk.getOrCreateCarvingMask();
            Function<BlockPos, Holder<Biome>> biomes = biomeManager::getBiome;
            // Only one fixed cave carver runs, over the 3 by 3 chunks around this one, seeded from
            // the world seed and the chunk position; the game runs the carvers configured in each
            // biome's generation settings over chunks up to eight away, each with its own large
            // feature seed.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    ChunkPos carverChunk = new ChunkPos(chunk.getPos().x + dx, chunk.getPos().z + dz);
                    RandomSource random = RandomSource.create(seed ^ carverChunk.toLong() * 0x9E3779B97F4A7C15L);
                    CAVE.carve(context, CAVE_CONFIGURATION, chunk, biomes, random, aquifer, carverChunk, mask);
                }
            }
            new MasterController(seed).carve(chunk, biomes, mask, aquifer);
        }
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
        // As in fillFromNoise, the column ignores aquifersEnabled, while the game samples the
        // noise chunk's own aquifer here too.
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
