// Stand-in for Better Caves' carving controller (another mod, optional): carves plain caves into a chunk.
package com.yungnickyoung.minecraft.bettercaves.worldgen.controller;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;

public class MasterController {
    private final long seed;

    public MasterController(long seed) {
        this.seed = seed;
    }

    /** Carves the chunk's caves; true when it ran. */
    public boolean carve(ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeProvider, CarvingMask carvingMask, Aquifer aquifer) {
        return true;
    }
}
