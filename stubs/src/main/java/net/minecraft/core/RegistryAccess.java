// Stand-in for the game's RegistryAccess: the set of registries of a running server.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

    /** The registry under that key, created empty on first use. */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) registries.computeIfAbsent(key.location(), ignored -> new Registry<>(key));
    }

    public Iterable<Registry<?>> registries() {
        return registries.values();
    }
}
