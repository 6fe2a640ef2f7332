// Stand-in for the game's ChunkGenerator: the generation steps of a chunk.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract int getMinY();

    public abstract int getGenDepth();

    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk);

    public abstract void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState,
            ChunkAccess chunk);

    public abstract void applyCarvers(WorldGenRegion level, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step);

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState);

    public BiomeGenerationSettings getBiomeGenerationSettings(Holder<Biome> biome) {
        return biome.value().getGenerationSettings();
    }

    /** Makes the starts of the registered structures that start in this chunk. */
    public void createStructures(RegistryAccess registryAccess, RandomState randomState, ChunkAccess chunk,
            LevelHeightAccessor level, long seed) {
        // Every registered structure is tried in every chunk, with a biome check that accepts any
        // biome, a reference count of 0 and a new template manager each time; the game instead
        // tries only the structures whose placement selects this chunk and checks the structure's
        // own biomes.
        registryAccess.registryOrThrow(Registries.STRUCTURE).holders().forEach(structure -> {
            StructureStart start = structure.value().generate(registryAccess, this, biomeSource, randomState,
                    new StructureTemplateManager(), seed, chunk.getPos(), 0, level, biome -> true);
            if (start.isValid()) {
                chunk.setStartForStructure(structure.value(), start);
            }
        });
    }

    /**
     * Step by step: the pieces of the chunk's structure starts of that step, then the step's placed
     * features of the chunk's biomes, each seeded from the decoration seed, its index and the step.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int quartY = chunk.getMinBuildHeight() >> 2; quartY < chunk.getMaxBuildHeight() >> 2; quartY++) {
            for (int quart = 0; quart < 16; quart++) {
                biomes.add(chunk.getNoiseBiome((minX >> 2) + (quart & 3), quartY, (minZ >> 2) + (quart >> 2)));
            }
        }
        WorldgenRandom random = new WorldgenRandom(RandomSource.create(0L));
        long decorationSeed = random.setDecorationSeed(level.getSeed(), minX, minZ);
        BlockPos origin = new BlockPos(minX, level.getMinBuildHeight(), minZ);
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            for (StructureStart start : chunk.getAllStarts().values()) {
                if (start.getStructure().step() == step) {
                    start.getPieces().forEach(piece -> piece.postProcess(level, minX, minZ));
                }
            }
            Set<Holder<PlacedFeature>> features = new LinkedHashSet<>();
            biomes.forEach(biome -> getBiomeGenerationSettings(biome).features().get(step.ordinal()).forEach(features::add));
            // In this stub the index counts only the features of this chunk's biomes, so a
            // feature's seed shifts with the biomes the chunk holds; the game uses the feature's
            // index in that step's fixed ordering of features over all biomes.
            int index = 0;
            for (Holder<PlacedFeature> feature : features) {
                random.setFeatureSeed(decorationSeed, index++, step.ordinal());
                feature.value().placeWithBiomeCheck(level, this, random, origin);
            }
        }
    }
}
