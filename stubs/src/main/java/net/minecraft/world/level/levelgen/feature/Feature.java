// Stand-in for the game's Feature: something placed into the world at a position, and the plain
// features the stand-in biomes use.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class Feature<FC> {
    /** The block (a flower, grass) at the origin, on solid ground with air there. */
    public static final Feature<BlockState> SIMPLE_BLOCK = new Feature<>() {
        @Override
        public boolean place(BlockState block, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
            return onGround(level, origin) && level.setBlock(origin, block, 2);
        }
    };

    /** A small tree: a trunk of logs, 4 to 5 high, in a 3x3 box of the leaves. */
    public static final Feature<BlockState> TREE = new Feature<>() {
        @Override
        public boolean place(BlockState leaves, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
            int height = 4 + random.nextInt(2);
            for (int dy = 0; dy <= height; dy++) {
                if (!level.getBlockState(new BlockPos(origin.getX(), origin.getY() + dy, origin.getZ())).isAir()) {
                    return false;
                }
            }
            if (!onGround(level, origin)) {
                return false;
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = height - 2; dy <= height; dy++) {
                        level.setBlock(new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz), leaves, 2);
                    }
                }
            }
            for (int dy = 0; dy < height; dy++) {
                level.setBlock(new BlockPos(origin.getX(), origin.getY() + dy, origin.getZ()), Blocks.OAK_LOG.defaultBlockState(), 2);
            }
            return true;
        }
    };

    /** A bowl of the fluid, radius 3 and 2 deep, dug into the ground under the origin and open to the sky. */
    public static final Feature<BlockState> LAKE = new Feature<>() {
        @Override
        public boolean place(BlockState fluid, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
            if (!onGround(level, origin)) {
                return false;
            }
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    for (int dy = 1; dy <= 2 && dx * dx + dz * dz <= 9; dy++) {
                        level.setBlock(new BlockPos(origin.getX() + dx, origin.getY() - dy, origin.getZ() + dz), fluid, 2);
                    }
                }
            }
            return true;
        }
    };

    /** A 3x2x3 boulder of the block on the ground. */
    public static final Feature<BlockState> BOULDER = new Feature<>() {
        @Override
        public boolean place(BlockState block, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
            if (!onGround(level, origin)) {
                return false;
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = 0; dy < 2; dy++) {
                        level.setBlock(new BlockPos(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz), block, 2);
                    }
                }
            }
            return true;
        }
    };

    public abstract boolean place(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);

    /** Air at the position, on a solid block that is not a fluid. */
    protected static boolean onGround(WorldGenLevel level, BlockPos pos) {
        BlockState below = level.getBlockState(new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ()));
        return level.getBlockState(pos).isAir() && !below.isAir() && below.getFluidState().isEmpty();
    }
}
