// Stand-in for the game's registries: ids mapped to holders, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Registers a value, or rebinds the holder already under that id. */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        // Registering an id twice rebinds its holder here, whereas the game's registries throw on
        // a duplicate key and refuse registration once frozen.
        Holder.Reference<T> holder = byId.computeIfAbsent(id, ignored -> new Holder.Reference<>(ResourceKey.create(key, id), null));
        holder.bindValue(value);
        return holder;
    }

    /** A holder for an id whose value may only be bound later, as data references are. */
    public Holder.Reference<T> getOrCreateHolder(ResourceLocation id) {
        return byId.computeIfAbsent(id, ignored -> new Holder.Reference<>(ResourceKey.create(key, id), null));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id.location()).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + id.location()));
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null || !holder.isBound() ? Optional.empty() : Optional.of(holder);
    }

    public T get(ResourceLocation id) {
        return getHolder(id).map(Holder::value).orElse(null);
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, Holder.Reference<T>> entry : byId.entrySet()) {
            if (entry.getValue().isBound() && entry.getValue().value() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Stream<Holder.Reference<T>> holders() {
        return byId.values().stream().filter(Holder.Reference::isBound);
    }
}
