// Stand-in for the game's cave carver: a plain tunnel of spheres wandering from a random start.
package net.minecraft.world.level.levelgen.carver;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;

/**
 * Carves one fixed 64-step tunnel per start, unlike the game's cave carver, which can start
 * several tunnels and rooms per chunk.
 */
public class CaveWorldCarver extends WorldCarver {
    private static final int LENGTH = 64;

    /** A tunnel starts in carverChunk with the configured probability; only its blocks inside chunk are carved. */
    @Override
    public boolean carve(CarvingContext context, CarverConfiguration config, ChunkAccess chunk,
            Function<BlockPos, Holder<Biome>> biomes, RandomSource random, Aquifer aquifer, ChunkPos carverChunk,
            CarvingMask mask) {
        if (random.nextDouble() >= config.probability) {
            return false;
        }
        int minY = config.minY.resolveY(context);
        double x = carverChunk.getMinBlockX() + random.nextInt(16);
        double y = minY + random.nextInt(Math.max(1, config.maxY.resolveY(context) - minY));
        double z = carverChunk.getMinBlockZ() + random.nextInt(16);
        double yaw = random.nextDouble() * Math.PI * 2.0;
        double pitch = (random.nextDouble() - 0.5) * 0.5;
        boolean carved = false;
        for (int step = 0; step < LENGTH; step++) {
            carved |= carveSphere(context, config, chunk, aquifer, mask, x, y, z, 1.5 + 1.5 * Math.sin(Math.PI * step / LENGTH));
            x += Math.cos(yaw) * Math.cos(pitch);
            y += Math.sin(pitch);
            z += Math.sin(yaw) * Math.cos(pitch);
            yaw += (random.nextDouble() - 0.5) * 0.4;
            pitch = pitch * 0.7 + (random.nextDouble() - 0.5) * 0.3;
        }
        return carved;
    }

    private boolean carveSphere(CarvingContext context, CarverConfiguration config, ChunkAccess chunk, Aquifer aquifer,
            CarvingMask mask, double centerX, double centerY, double centerZ, double radius) {
        boolean carved = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        int bottom = Math.max(context.getMinGenY() + 1, (int) Math.floor(centerY - radius));
        int top = Math.min(context.getMinGenY() + context.getGenDepth() - 1, (int) Math.ceil(centerY + radius));
        for (int x = Math.max(minX, (int) Math.floor(centerX - radius)); x <= Math.min(minX + 15, (int) Math.ceil(centerX + radius)); x++) {
            for (int z = Math.max(minZ, (int) Math.floor(centerZ - radius)); z <= Math.min(minZ + 15, (int) Math.ceil(centerZ + radius)); z++) {
                for (int y = bottom; y <= top; y++) {
                    double dx = x - centerX;
                    double dy = y - centerY;
                    double dz = z - centerZ;
                    if (dx * dx + dy * dy + dz * dz > radius * radius || mask.get(x, y, z)) {
                        continue;
                    }
                    BlockState state = chunk.getBlockState(pos.set(x, y, z));
                    // Any solid, non-fluid block is carved here, whereas the game's carver
                    // replaces only blocks in its configuration's replaceable set.
                    if (state.isAir() || !state.getFluidState().isEmpty()) {
                        continue;
                    }
                    mask.set(x, y, z);
                    chunk.setBlockState(pos, getCarveState(context, config, pos, aquifer), false);
                    carved = true;
                }
            }
        }
        return carved;
    }
}
