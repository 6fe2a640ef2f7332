/*
 * At the start of surface building for an overworld chunk, passes the chunk and its random state
 * to TerrainAuthority.enforce. Whatever enforce changes is therefore in place before the surface
 * rules run. Generators with other settings skip the call.
 */
package dev.lannorix.mixin;

import dev.lannorix.worldgen.TerrainAuthority;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorTerrainAuthorityMixin {
    @Inject(method = "buildSurface", at = @At("HEAD"))
    private void lannoRix$enforceIslandEnvelope(WorldGenRegion level, StructureManager structureManager,
            RandomState randomState, ChunkAccess chunk, CallbackInfo ci) {
        // Casting through Object lets the mixin class call the target's generatorSettings.
        NoiseBasedChunkGenerator generator = (NoiseBasedChunkGenerator) (Object) this;
        Holder<NoiseGeneratorSettings> settings = generator.generatorSettings();
        if (!settings.is(NoiseGeneratorSettings.OVERWORLD)) {
            return;
        }

        // Because this runs at HEAD, the original buildSurface works on the chunk after enforce
        // has changed it.
        TerrainAuthority.enforce(randomState, chunk);
    }
}
