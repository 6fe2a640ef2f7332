package dev.lannorix.worldgen;

import net.minecraft.world.level.block.state.BlockState;

/**
 * A column position together with its sampled vertical block-state profile.
 */
public record SurfaceDonor(int x, int z, BlockState[] profile) {
}
