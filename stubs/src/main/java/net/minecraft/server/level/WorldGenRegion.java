// Stand-in for the game's WorldGenRegion: the level as seen while one chunk generates; writes stay in that chunk.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ChunkAccess getCenter() {
        return center;
    }

    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    public int getHeight() {
        return level.getHeight();
    }

    public long getSeed() {
        return level.getSeed();
    }

    public ServerLevel getLevel() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public BiomeManager getBiomeManager() {
        return level.getBiomeManager();
    }

    /** Blocks of the generating chunk, else of the level (see ServerLevel.getBlockState). */
    public BlockState getBlockState(BlockPos pos) {
        // The game's region reads any chunk within its radius and fails outside it, while this
        // falls back to the level.
        if (pos.getX() >> 4 == center.getPos().x && pos.getZ() >> 4 == center.getPos().z) {
            return center.getBlockState(pos);
        }
        return level.getBlockState(pos);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The game's region can also write into neighbouring chunks within its write radius, but
        // here only the center chunk is writable.
        if (pos.getX() >> 4 != center.getPos().x || pos.getZ() >> 4 != center.getPos().z
                || pos.getY() < center.getMinBuildHeight() || pos.getY() >= center.getMaxBuildHeight()) {
            return false;
        }
        center.setBlockState(pos, state, false);
        return true;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        if (x >> 4 == center.getPos().x && z >> 4 == center.getPos().z) {
            return center.getHeight(type, x & 15, z & 15);
        }
        return level.getHeight(type, x, z);
    }
}
