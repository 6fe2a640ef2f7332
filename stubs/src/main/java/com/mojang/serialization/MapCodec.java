// Stand-in for DataFixerUpper's MapCodec: decodes fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.core.RegistryAccess;

@FunctionalInterface
public interface MapCodec<A> {
    A decode(RegistryAccess registries, JsonObject object);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }
}
