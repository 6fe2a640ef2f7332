// Stand-in for the game's WorldGenLevel: what features write into while a chunk is decorated.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public interface WorldGenLevel extends LevelAccessor {
    long getSeed();

    ServerLevel getLevel();

    RegistryAccess registryAccess();

    /** Sets a block; returns false where the position cannot be written. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    /** The Y above the column's top block of that heightmap type, at block X/Z. */
    int getHeight(Heightmap.Types type, int x, int z);
}
