// Stand-in for Lithostitched's WorldgenModifier: a data-driven change applied to the registries.
package dev.worldgen.lithostitched.api.worldgen.modifier;

import com.mojang.serialization.MapCodec;

import dev.worldgen.lithostitched.api.predicate.LoadPredicate;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

public interface WorldgenModifier {
    /** The "priority" field; modifiers apply in ascending priority, 1000 when absent. */
    MapCodec<Integer> PRIORITY_DEFAULT_CODEC = (registries, object) ->
            object.has("priority") ? object.get("priority").getAsInt() : 1000;

    void apply(RegistryAccess registries);

    MapCodec<? extends WorldgenModifier> codec();

    Optional<LoadPredicate> predicate();

    int priority();

    /** Rebinds a registry entry to the holder's current value after a modifier changed it in place. */
    static <T> void resetRegistrationInfo(Registry<T> registry, Holder<T> holder) {
        holder.unwrapKey().ifPresent(key -> registry.register(key.location(), holder.value()));
    }
}
