// Stand-in for the game's WorldCarver: carves caves out of a chunk.
package net.minecraft.world.level.levelgen.carver;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;

public abstract class WorldCarver {
    /** Carves the caves that start in carverChunk into the chunk; true when it carved anything. */
    public abstract boolean carve(CarvingContext context, CarverConfiguration config, ChunkAccess chunk,
            Function<BlockPos, Holder<Biome>> biomes, RandomSource random, Aquifer aquifer, ChunkPos carverChunk,
            CarvingMask mask);

    /** What a carved position becomes: lava at or below the lava level, else the aquifer's substance. */
    protected BlockState getCarveState(CarvingContext context, CarverConfiguration config, BlockPos pos, Aquifer aquifer) {
        if (pos.getY() <= config.lavaLevel.resolveY(context)) {
            return Blocks.LAVA.defaultBlockState();
        }
        BlockState substance = aquifer.computeSubstance(pos.getX(), pos.getY(), pos.getZ());
        return substance.isAir() ? Blocks.CAVE_AIR.defaultBlockState() : substance;
    }
}
