/*
 * Replaces the overworld noise router's two terrain-density channels with densities built from a
 * registered island-mask function, a depth-weighted negative bias, and the inherited terrain
 * densities clamped and shrunk to a small weight. The record is decoded through CODEC from a load
 * predicate, a priority and a noise-settings holder. apply reads that holder's router, builds the
 * new densities, copies every other channel into a replacement NoiseRouter, and writes it back
 * through a mixin accessor. The Underreach config values are only read for the log line.
 */
package dev.lannorix.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.lannorix.LannoRix;
import dev.lannorix.LannoRixConfig;
import dev.lannorix.mixin.NoiseGeneratorSettingsAccessor;
import dev.worldgen.lithostitched.api.predicate.LoadPredicate;
import dev.worldgen.lithostitched.api.worldgen.modifier.WorldgenModifier;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;

/**
 * Noise-router authority for the Shattered Realm macro topology.
 *
 * The island mask owns macro geometry and upstream terrain owns only
 * separately amplitude-clamped detail. Climate and biome-source router
 * channels remain inherited from the selected noise settings.
 */
public record UnderreachConfigModifier(
    Optional<LoadPredicate> predicate,
    int priority,
    Holder<NoiseGeneratorSettings> noiseSettings) implements WorldgenModifier {

    /**
     * Resolved inside apply with registryOrThrow and getHolderOrThrow, so apply throws if this
     * density function is not registered by then.
     */
    private static final ResourceKey<DensityFunction> ISLAND_MASK = ResourceKey.create(
        Registries.DENSITY_FUNCTION,
        ResourceLocation.fromNamespaceAndPath(LannoRix.MOD_ID, "prototype/island_mask"));

    /** Maximum upstream detail influence, measured in normalized terrain-density units. */
    private static final double EXTERNAL_TERRAIN_INFLUENCE = 0.012D;

    /**
     * Reads an optional "predicate" field, a priority that falls back to the modifier default, and
     * a required "noise_settings" holder.
     */
    public static final MapCodec<UnderreachConfigModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        LoadPredicate.CODEC.optionalFieldOf("predicate").forGetter(UnderreachConfigModifier::predicate),
        WorldgenModifier.PRIORITY_DEFAULT_CODEC.forGetter(UnderreachConfigModifier::priority),
        NoiseGeneratorSettings.CODEC.fieldOf("noise_settings").forGetter(UnderreachConfigModifier::noiseSettings)
    ).apply(instance, UnderreachConfigModifier::new));

    @Override
    public void apply(RegistryAccess registries) {
        // Only the overworld settings holder is rewritten; any other noise settings are left
        // untouched.
        if (!this.noiseSettings.is(NoiseGeneratorSettings.OVERWORLD)) {
            return;
        }

        // These two values feed only the log message and change no density.
        final boolean configuredLegacyEnabled = LannoRixConfig.COMMON.underreachEnabled.get();
        final double configuredLegacyIntensity = LannoRixConfig.COMMON.underreachIntensity.get();

        /*
         * Negative density bias that is full strength at y=-96 and fades out
         * by y=56, thinning out deep terrain below the islands.
         */
        final double deepBias = -0.08D;
        final Holder<DensityFunction> islandMaskHolder = registries
            .registryOrThrow(Registries.DENSITY_FUNCTION)
            .getHolderOrThrow(ISLAND_MASK);

        // Wrapping the holder makes the router refer to the registered mask entry rather than to a
        // copy of its function tree.
        final DensityFunction islandMask = new DensityFunctions.HolderHolder(islandMaskHolder);
        // The weight is 1 at y=-96 and below, 0 at y=56 and above, and linear in between. For
        // example, at y=-20 (the midpoint) it is 0.5, so the adjustment is 0.5 × -0.08 = -0.04.
        final DensityFunction verticalWeight = DensityFunctions.yClampedGradient(-96, 56, 1.0D, 0.0D);
        final DensityFunction adjustment = DensityFunctions.mul(verticalWeight, DensityFunctions.constant(deepBias));

        final NoiseGeneratorSettings settings = this.noiseSettings.value();
        final NoiseRouter router = settings.noiseRouter();
        // Clamping to [-1, 1] before scaling caps the upstream final contribution at ±0.012 and
        // the initial one at ±0.192.
        final DensityFunction upstreamFinalDetail = router.finalDensity().clamp(-1.0D, 1.0D);
        final DensityFunction upstreamInitialDetail = router.initialDensityWithoutJaggedness().clamp(-1.0D, 1.0D);
        final DensityFunction boundedFinalDetail = DensityFunctions.mul(DensityFunctions.constant(EXTERNAL_TERRAIN_INFLUENCE), upstreamFinalDetail);

        /*
         * The initial density uses the island mask scaled 16x, so the upstream
         * detail is scaled by the same factor.
         */
        final DensityFunction boundedInitialDetail = DensityFunctions.mul(DensityFunctions.constant(EXTERNAL_TERRAIN_INFLUENCE * 16.0D), upstreamInitialDetail);
        // Worked example: a mask of 0.05 at y=-20 with upstream final density 1 gives 0.05 - 0.04
        // + 0.012 = 0.022.
        final DensityFunction authoritativeFinalDensity = DensityFunctions.add(
            DensityFunctions.add(islandMask, adjustment),
            boundedFinalDetail);
        // The mask is scaled by 16 here, while the deep bias is added without scaling.
        final DensityFunction authoritativeInitialDensity = DensityFunctions.add(
            DensityFunctions.add(DensityFunctions.mul(DensityFunctions.constant(16.0D), islandMask), adjustment),
            boundedInitialDetail);

        // NoiseRouter's constructor is positional, so this argument order must match its
        // components. Only the initial and final density slots get new values.
        final NoiseRouter adjusted = new NoiseRouter(
            router.barrierNoise(),
            router.fluidLevelFloodednessNoise(),
            router.fluidLevelSpreadNoise(),
            router.lavaNoise(),
            // Climate and biome-source channels are kept from the inherited router.
            router.temperature(),
            router.vegetation(),
            router.continents(),
            router.erosion(),
            router.depth(),
            router.ridges(),
            authoritativeInitialDensity,
            authoritativeFinalDensity,
            router.veinToggle(),
            router.veinRidged(),
            router.veinGap()
        );

        ((NoiseGeneratorSettingsAccessor) (Object) settings).lannoRix$setNoiseRouter(adjusted);

        // Logged after the router is swapped, so the message reflects settings that are already
        // applied.
        LannoRix.LOGGER.info(
            "Shattered Realm terrain authority applied last: terrainProfile={}, macroTopology=island_mask, externalTerrainInfluence=+/-{}, deepDensityBias={}. Climate/biome router channels remain inherited. Legacy Underreach config enabled={} intensity={} is retained for compatibility but ignored for macro geometry.",
            LannoRix.TERRAIN_PROFILE,
            EXTERNAL_TERRAIN_INFLUENCE,
            deepBias,
            configuredLegacyEnabled,
            configuredLegacyIntensity);
    }

    @Override
    public MapCodec<UnderreachConfigModifier> codec() {
        // Returns the same shared codec that decodes this modifier type.
        return CODEC;
    }
}
