// Stand-in for the game's BiomeManager: the biome at a block position.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private final NoiseBiomeSource source;

    public BiomeManager(NoiseBiomeSource source) {
        this.source = source;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // This is a plain shift, while the game blends neighbouring quarts with a seeded jitter.
        return source.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    @FunctionalInterface
    public interface NoiseBiomeSource {
        Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ);
    }
}
