/*
 * Hooks three points in noise-based chunk generation to pass the chunk to ChunkStageProbe for
 * logging: the noise fill, surface building and each carving step. Every hook first checks for
 * overworld noise settings, so other generators log nothing. Window filtering and once-per-stage
 * deduplication happen in ChunkStageProbe.logStage.
 */
package dev.lannorix.mixin;

import dev.lannorix.worldgen.ChunkStageProbe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorStageProbeMixin {
    /**
     * True only when the generator's settings holder is bound to the overworld noise settings key;
     * any generator using settings under another key is skipped.
     */
    private boolean lannoRix$isOverworldGenerator() {
        Holder<NoiseGeneratorSettings> settings = ((NoiseBasedChunkGenerator) (Object) this).generatorSettings();
        return settings.is(NoiseGeneratorSettings.OVERWORLD);
    }

    /**
     * cancellable is needed because Mixin only lets a handler replace the return value through
     * setReturnValue when the injection is declared cancellable.
     */
    @Inject(method = "fillFromNoise", at = @At("RETURN"), cancellable = true)
    private void lannoRix$probeNoiseStage(
            Blender blender,
            RandomState randomState,
            StructureManager structureManager,
            ChunkAccess chunk,
            CallbackInfoReturnable<CompletableFuture<ChunkAccess>> cir) {
        // Checking the window here avoids wrapping futures for chunks nobody logs; logStage
        // repeats the check, so the surface and carver hooks need only the overworld test.
        if (!lannoRix$isOverworldGenerator() || !ChunkStageProbe.isTargetChunk(chunk.getPos())) {
            return;
        }
        CompletableFuture<ChunkAccess> original = cir.getReturnValue();
        // The noise fill may still be running when the method returns, so logging is chained onto
        // the future and sees the filled chunk, which passes through unchanged.
        cir.setReturnValue(original.thenApply(result -> {
            ChunkStageProbe.logStage("NOISE", result);
            return result;
        }));
    }

    @Inject(method = "buildSurface", at = @At("TAIL"))
    private void lannoRix$probeSurfaceStage(
            WorldGenRegion level,
            StructureManager structureManager,
            RandomState randomState,
            ChunkAccess chunk,
            CallbackInfo ci) {
        if (!lannoRix$isOverworldGenerator()) {
            return;
        }
        ChunkStageProbe.logStage("SURFACE", chunk);
    }

    @Inject(method = "applyCarvers", at = @At("TAIL"))
    private void lannoRix$probeCarversStage(
            WorldGenRegion level,
            long seed,
            RandomState randomState,
            BiomeManager biomeManager,
            StructureManager structureManager,
            ChunkAccess chunk,
            GenerationStep.Carving step,
            CallbackInfo ci) {
        if (!lannoRix$isOverworldGenerator()) {
            return;
        }
        // The carving step's enum name goes into the stage label, so each step gets its own dedupe
        // key and log line.
        ChunkStageProbe.logStage("CARVERS_" + step.name(), chunk);
    }
}
