/*
 * Exposes NoiseBasedChunkGenerator's createNoiseChunk through an invoker, so other code can build
 * a NoiseChunk for a chunk from a structure manager, blender and random state outside the
 * generator's own fill path.
 */
package dev.lannorix.mixin;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(NoiseBasedChunkGenerator.class)
public interface NoiseBasedChunkGeneratorAccessor {
    @Invoker("createNoiseChunk")
    NoiseChunk lannoRix$createNoiseChunk(ChunkAccess chunk, StructureManager structureManager, Blender blender,
            RandomState randomState);
}
