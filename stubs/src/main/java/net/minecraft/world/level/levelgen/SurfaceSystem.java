// Stand-in for the game's SurfaceSystem: runs the surface rule over a chunk's default-block stone.
package net.minecraft.world.level.levelgen;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.carver.CarvingContext;

public class SurfaceSystem {
    private final long seed;

    public SurfaceSystem(long seed) {
        this.seed = seed;
    }

    /**
     * For every default-block position of the chunk, evaluates the rule with its depth below the air
     * above it; only the column's highest surface counts as the highest (the single heightmap).
     */
    public void buildSurface(BiomeManager biomes, WorldGenerationContext range, ChunkAccess chunk,
            BlockState defaultBlock, SurfaceRules.RuleSource rule) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = chunk.getMinBuildHeight();
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = chunk.getPos().getMinBlockX() + localX;
                int z = chunk.getPos().getMinBlockZ() + localZ;
                int top = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ) - 1;
                int depth = 0;
                boolean highest = true;
                for (int y = top; y >= minY; y--) {
                    BlockState state = chunk.getBlockState(pos.set(x, y, z));
                    if (state.isAir() || !state.getFluidState().isEmpty()) {
                        if (depth > 0) {
                            highest = false;
                        }
                        depth = 0;
                        continue;
                    }
                    if (state == defaultBlock) {
                        SurfaceRules.Context context = new SurfaceRules.Context(x, y, z, biomes.getBiome(pos), depth, highest, range, seed);
                        Optional<BlockState> result = rule.apply(context);
                        if (result.isPresent()) {
                            chunk.setBlockState(pos, result.get(), false);
                        }
                    }
                    depth++;
                }
            }
        }
    }

    /** The block the rule gives at this position, taken as the top of a surface, with the given biome. */
    public Optional<BlockState> topMaterial(SurfaceRules.RuleSource rule, CarvingContext context,
            Function<BlockPos, Holder<Biome>> biomeGetter, ChunkAccess chunk, NoiseChunk noiseChunk, BlockPos pos,
            boolean useWaterHeight) {
        int depth = 0;
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        while (depth < chunk.getMaxBuildHeight() - pos.getY() - 1) {
            BlockState state = chunk.getBlockState(above.set(pos.getX(), pos.getY() + depth + 1, pos.getZ()));
            if (state.isAir() || !state.getFluidState().isEmpty()) {
                break;
            }
            depth++;
        }
        return rule.apply(new SurfaceRules.Context(pos.getX(), pos.getY(), pos.getZ(), biomeGetter.apply(pos), depth, true, context, seed));
    }
}
