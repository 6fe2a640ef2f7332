// Stand-in for the game's biome parameter preset keys.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only OVERWORLD; the game's class also has NETHER.
 */
public final class MultiNoiseBiomeSourceParameterLists {
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> OVERWORLD = ResourceKey.create(
            ResourceKey.<MultiNoiseBiomeSourceParameterList>createRegistryKey(ResourceLocation.parse("worldgen/multi_noise_biome_source_parameter_list")),
            ResourceLocation.parse("overworld"));

    private MultiNoiseBiomeSourceParameterLists() {
    }
}
