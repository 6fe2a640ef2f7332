// Stand-in for the game's RandomState: the seeded noises and router of one level.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final long seed;
    private final Registry<NormalNoise.NoiseParameters> noises;
    private final Map<ResourceLocation, NormalNoise> created = new ConcurrentHashMap<>();
    private final NoiseRouter router;
    private final SurfaceSystem surfaceSystem;

    private RandomState(NoiseGeneratorSettings settings, Registry<NormalNoise.NoiseParameters> noises, long seed) {
        this.seed = seed;
        this.noises = noises;
        // Only plain Noise functions are bound to seeded noises here; the game's RandomState also
        // rewires other noise-reading density functions and sets up aquifer and ore random
        // sources.
        this.router = settings.noiseRouter().mapAll(function -> function instanceof DensityFunctions.Noise noise
                ? new DensityFunctions.Noise(noise.noiseData(), getOrCreateNoise(noise.noiseData().unwrapKey().orElseThrow()), noise.xzScale(), noise.yScale())
                : function);
        this.surfaceSystem = new SurfaceSystem(seed);
    }

    public static RandomState create(NoiseGeneratorSettings settings, Registry<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, noises, seed);
    }

    /** The noise registered under that id, seeded from the world seed and the id. */
    public NormalNoise getOrCreateNoise(ResourceKey<NormalNoise.NoiseParameters> key) {
        // Seeded by an xor of the seed and the id's string hash, not the game's positional random
        // factory.
        return created.computeIfAbsent(key.location(), id -> NormalNoise.create(
                seed ^ (id.toString().hashCode() * 0x9E3779B97F4A7C15L),
                noises.getHolderOrThrow(key).value()));
    }

    public NoiseRouter router() {
        return router;
    }

    public SurfaceSystem surfaceSystem() {
        return surfaceSystem;
    }

    /** Climate channels of the router, as the biome source reads them. */
    public Climate.Sampler sampler() {
        return new Climate.Sampler(router.temperature(), router.vegetation(), router.continents(), router.erosion(),
                router.depth(), router.ridges());
    }
}
