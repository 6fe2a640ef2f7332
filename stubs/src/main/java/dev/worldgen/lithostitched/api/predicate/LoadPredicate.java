// Stand-in for Lithostitched's LoadPredicate: {"type": "lithostitched:mod_loaded", "mod_id": ...}.
package dev.worldgen.lithostitched.api.predicate;

import com.mojang.serialization.Codec;

import java.util.Set;

public record LoadPredicate(String modId) {
    public static final Codec<LoadPredicate> CODEC = (registries, json) -> {
        String type = json.getAsJsonObject().get("type").getAsString();
        if (!type.equals("lithostitched:mod_loaded")) {
            throw new IllegalArgumentException("Unknown load predicate type " + type);
        }
        return new LoadPredicate(json.getAsJsonObject().get("mod_id").getAsString());
    };

    public boolean test(Set<String> loadedMods) {
        return loadedMods.contains(modId);
    }
}
