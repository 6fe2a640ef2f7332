// Stand-in for Lithostitched's registry keys.
package dev.worldgen.lithostitched.api.registry;

import com.mojang.serialization.MapCodec;

import dev.worldgen.lithostitched.api.worldgen.modifier.WorldgenModifier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class LithostitchedRegistries {
    public static final ResourceKey<Registry<MapCodec<? extends WorldgenModifier>>> MODIFIER_TYPE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("lithostitched", "worldgen_modifier_type"));

    private LithostitchedRegistries() {
    }
}
