// Stand-in for Lithostitched's main class: registry lookup and the worldgen modifier phase.
package dev.worldgen.lithostitched;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import dev.worldgen.lithostitched.api.registry.LithostitchedRegistries;
import dev.worldgen.lithostitched.api.worldgen.modifier.WorldgenModifier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Lithostitched {
    private Lithostitched() {
    }

    public static <T> Registry<T> registry(RegistryAccess registries, ResourceKey<Registry<T>> key) {
        // Goes through the stub RegistryAccess, which creates an empty registry for an unknown
        // key, where the game's registryOrThrow throws.
        return registries.registryOrThrow(key);
    }

    /**
     * Decodes each modifier file by its "type" through the registered codec, drops those whose
     * predicate fails, and applies the rest in ascending priority (then id) order.
     */
    public static void applyModifiers(RegistryAccess registries, Map<ResourceLocation, JsonObject> files, Set<String> loadedMods) {
        Registry<MapCodec<? extends WorldgenModifier>> types = registries.registryOrThrow(LithostitchedRegistries.MODIFIER_TYPE);
        record Entry(ResourceLocation id, WorldgenModifier modifier) {
        }
        List<Entry> modifiers = new ArrayList<>();
        files.forEach((id, json) -> {
            ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
            MapCodec<? extends WorldgenModifier> codec = types.get(type);
            if (codec == null) {
                throw new IllegalArgumentException("Unknown worldgen modifier type " + type + " in " + id);
            }
            WorldgenModifier modifier = codec.decode(registries, json);
            if (modifier.predicate().map(predicate -> predicate.test(loadedMods)).orElse(true)) {
                modifiers.add(new Entry(id, modifier));
            }
        });
        modifiers.sort(Comparator.comparingInt((Entry entry) -> entry.modifier().priority()).thenComparing(entry -> entry.id().toString()));
        modifiers.forEach(entry -> entry.modifier().apply(registries));
    }
}
