// Stand-in for the game's LevelAccessor: block access to a level or a part of one.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);
}
