/*
 * After MultiNoiseBiomeSource picks a biome for a quart position, thins out ocean results by a
 * configurable fraction. A hash of the position and its sampled climate gives a repeatable roll
 * between 0 and 1. When the roll lands at or above the retention setting, the lookup is repeated
 * with continentalness pushed inland in four steps, and the first non-ocean result replaces the
 * ocean. If every step still yields ocean, the original ocean is kept.
 */
package dev.lannorix.mixin;

import dev.lannorix.LannoRixConfig;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MultiNoiseBiomeSource.class, priority = 500)
public abstract class OceanBiomeRarityMixin {
    /**
     * These values are tried in order, and each acts only as a floor, so a point that is already
     * more inland keeps its own continentalness.
     */
    private static final float[] INLAND_RETRY_CONTINENTALNESS = {0.15F, 0.35F, 0.6F, 0.85F};

    @Inject(method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
            at = @At("RETURN"), cancellable = true)
    private void lannoRix$makeOceansRare(int quartX, int quartY, int quartZ, Climate.Sampler sampler,
            CallbackInfoReturnable<Holder<Biome>> cir) {
        Holder<Biome> selected = cir.getReturnValue();
        if (selected == null || !selected.is(BiomeTags.IS_OCEAN)) {
            return;
        }

        MultiNoiseBiomeSource self = (MultiNoiseBiomeSource) (Object) this;
        // Proceeds when the source matches the stable overworld parameter list, or when the
        // selected ocean is tagged as an overworld biome.
        if (!self.stable(MultiNoiseBiomeSourceParameterLists.OVERWORLD)
                && !selected.is(BiomeTags.IS_OVERWORLD)) {
            return;
        }

        double retention = LannoRixConfig.COMMON.oceanBiomeRetention.get();
        // A retention of 1 or more keeps every ocean and skips the climate sampling.
        if (retention >= 1.0D) {
            return;
        }

        // Deterministic per-position roll in [0, 1)
        Climate.TargetPoint originalPoint = sampler.sample(quartX, quartY, quartZ);
        // The same quart position with the same sampled climate always hashes to the same value,
        // so repeated lookups agree.
        long hash = lannoRix$mix64(quartX * 0x9E3779B97F4A7C15L
                ^ quartZ * 0xC2B2AE3D27D4EB4FL
                ^ quartY * 0x165667B19E3779F9L
                ^ originalPoint.temperature()
                ^ Long.rotateLeft(originalPoint.humidity(), 17)
                ^ Long.rotateLeft(originalPoint.continentalness(), 31));
        // The top 53 bits scaled by 2 to the power -53 give a double in the range from 0 up to but
        // not including 1. With a retention of 0.25, an ocean is kept when the roll is below 0.25,
        // about one time in four.
        double roll = (hash >>> 11) * 0x1.0p-53D;
        if (roll < retention) {
            return;
        }

        // Retry with increasingly inland continentalness until a non-ocean biome is found
        for (float continentalness : INLAND_RETRY_CONTINENTALNESS) {
            // quantizeCoord converts the float to the target point's long scale before the
            // comparison.
            long forcedContinentalness = Math.max(originalPoint.continentalness(),
                    Climate.quantizeCoord(continentalness));
            Climate.TargetPoint inlandPoint = new Climate.TargetPoint(originalPoint.temperature(),
                    originalPoint.humidity(), forcedContinentalness, originalPoint.erosion(),
                    originalPoint.depth(), originalPoint.weirdness());
            // This calls the TargetPoint overload rather than the intercepted four-argument
            // method, so the retry does not re-enter this injector.
            Holder<Biome> replacement = self.getNoiseBiome(inlandPoint);
            if (replacement != null && !replacement.is(BiomeTags.IS_OCEAN)) {
                cir.setReturnValue(replacement);
                return;
            }
        }
    }

    // SplitMix64 finalizer
    private static long lannoRix$mix64(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
