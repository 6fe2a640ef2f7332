// Stand-in for the game's NoiseGeneratorSettings.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The CODEC below reads only a registry id; the game's codec also accepts settings written inline.
 */
public record NoiseGeneratorSettings(
        NoiseSettings noiseSettings,
        BlockState defaultBlock,
        BlockState defaultFluid,
        NoiseRouter noiseRouter,
        SurfaceRules.RuleSource surfaceRule,
        int seaLevel,
        boolean disableMobGeneration,
        boolean aquifersEnabled,
        boolean oreVeinsEnabled,
        boolean useLegacyRandomSource) {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD =
            ResourceKey.create(Registries.NOISE_SETTINGS, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    /** A registered noise settings entry, by id. */
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = (registries, json) -> registries
            .registryOrThrow(Registries.NOISE_SETTINGS)
            .getHolderOrThrow(ResourceKey.create(Registries.NOISE_SETTINGS, ResourceLocation.parse(json.getAsString())));
}
