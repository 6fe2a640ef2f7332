// Stand-in for Better Caves' carving controller (another mod, optional): carves a plain cave under
// a chunk's surface.
package com.yungnickyoung.minecraft.bettercaves.worldgen.controller;

import java.util.Random;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Heightmap;

public class MasterController {
    private static final int RADIUS = 4;
    private final long seed;

    public MasterController(long seed) {
        this.seed = seed;
    }

    /** Carves a cave of radius 4 a few blocks under the surface of a random column of the chunk; true when it ran. */
    public boolean carve(ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeProvider, CarvingMask carvingMask, Aquifer aquifer) {
        // Carves one fixed sphere per chunk, while Better Caves' own controller carves
        // noise-driven cave systems.
        Random random = new Random(seed ^ chunk.getPos().toLong() * 0x9E3779B97F4A7C15L);
        int localX = RADIUS + random.nextInt(16 - 2 * RADIUS);
        int localZ = RADIUS + random.nextInt(16 - 2 * RADIUS);
        int surface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ);
        if (surface <= chunk.getMinBuildHeight()) {
            return true;
        }
        int centerY = surface - RADIUS - 2 - random.nextInt(8);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    int y = centerY + dy;
                    if (dx * dx + dy * dy + dz * dz > RADIUS * RADIUS || y <= chunk.getMinBuildHeight()) {
                        continue;
                    }
                    pos.set(chunk.getPos().getMinBlockX() + localX + dx, y, chunk.getPos().getMinBlockZ() + localZ + dz);
                    if (chunk.getBlockState(pos).isAir()) {
                        continue;
                    }
                    BlockState substance = aquifer.computeSubstance(pos.getX(), y, pos.getZ());
                    chunk.setBlockState(pos, substance.isAir() ? Blocks.CAVE_AIR.defaultBlockState() : substance, false);
                    carvingMask.set(localX + dx, y, localZ + dz);
                }
            }
        }
        return true;
    }
}
