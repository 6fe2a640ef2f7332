// Stand-in for the game's PlacedFeature: a configured feature tried at a number of surface positions.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature, int count) {
    /**
     * At count random columns of the origin's chunk, places the feature on the WORLD_SURFACE_WG
     * heightmap where the biome there lists this feature; true when any was placed.
     */
    public boolean placeWithBiomeCheck(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        boolean placed = false;
        for (int i = 0; i < count; i++) {
            int x = (origin.getX() & ~15) + random.nextInt(16);
            int z = (origin.getZ() & ~15) + random.nextInt(16);
            BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            if (pos.getY() > level.getMinBuildHeight() && level.getLevel().getBiomeManager().getBiome(pos).value().getGenerationSettings()
                    .features().stream().anyMatch(step -> step.stream().anyMatch(holder -> holder.value() == this))) {
                placed |= feature.value().place(level, generator, random, pos);
            }
        }
        return placed;
    }
}
