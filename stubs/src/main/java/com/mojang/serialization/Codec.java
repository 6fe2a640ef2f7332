// Stand-in for DataFixerUpper's Codec: here it decodes JSON data, with the server's registries at hand.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.Optional;

import net.minecraft.core.RegistryAccess;

public interface Codec<A> {
    A parse(RegistryAccess registries, JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        return (registries, object) -> {
            JsonElement value = object.get(name);
            // A missing key throws here, while DataFixerUpper's fieldOf reports an error result
            // instead.
            if (value == null) {
                throw new IllegalArgumentException("No key " + name + " in " + object);
            }
            return parse(registries, value);
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return (registries, object) -> object.has(name) ? Optional.of(parse(registries, object.get(name))) : Optional.empty();
    }
}
