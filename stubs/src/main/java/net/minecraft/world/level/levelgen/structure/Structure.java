// Stand-in for the game's Structure: decides whether and how a structure starts in a chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    private final GenerationStep.Decoration step;
    private final TerrainAdjustment terrainAdaptation;

    protected Structure(GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation) {
        this.step = step;
        this.terrainAdaptation = terrainAdaptation;
    }

    public GenerationStep.Decoration step() {
        return step;
    }

    public TerrainAdjustment terrainAdaptation() {
        return terrainAdaptation;
    }

    /** The start of this structure in the chunk, or INVALID_START where it does not start there. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
            LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        // The validBiome predicate, references and biome source are ignored here, whereas the
        // game's Structure returns INVALID_START when the start's biome fails that predicate.
        return findStart(generator, randomState, seed, chunkPos, heightAccessor);
    }

    protected abstract StructureStart findStart(ChunkGenerator generator, RandomState randomState, long seed, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor);
}
