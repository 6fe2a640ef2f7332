// Stand-in for the game's MultiNoiseBiomeSource: the biome whose climate point lies nearest.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSource extends BiomeSource {
    private final List<Entry> parameters;
    private final Optional<ResourceKey<MultiNoiseBiomeSourceParameterList>> preset;

    public MultiNoiseBiomeSource(List<Entry> parameters, Optional<ResourceKey<MultiNoiseBiomeSourceParameterList>> preset) {
        this.parameters = parameters;
        this.preset = preset;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return getNoiseBiome(sampler.sample(quartX, quartY, quartZ));
    }

    public Holder<Biome> getNoiseBiome(Climate.TargetPoint point) {
        // A linear scan in which the first of equal distances wins, while the game searches a tree
        // of parameter ranges.
        Entry best = parameters.get(0);
        for (Entry entry : parameters) {
            if (entry.point().distance(point) < best.point().distance(point)) {
                best = entry;
            }
        }
        return best.biome();
    }

    /** Whether this source is built from that preset. */
    public boolean stable(ResourceKey<MultiNoiseBiomeSourceParameterList> key) {
        return preset.isPresent() && preset.get().equals(key);
    }

    public record Entry(Climate.TargetPoint point, Holder<Biome> biome) {
    }
}
