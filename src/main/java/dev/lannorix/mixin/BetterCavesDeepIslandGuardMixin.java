/*
 * Cancels the Better Caves carver for chunks whose terrain lies mostly at or below a fixed depth.
 * The check is injected at the head of the carver's carve method and samples 25 heightmap columns;
 * when at least 18 of them have a surface at or below Y 40, carve returns false without running.
 * The target class is named by a string and the injection is optional, so nothing is applied when
 * that class or method is absent.
 */
package dev.lannorix.mixin;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.yungnickyoung.minecraft.bettercaves.worldgen.controller.MasterController", remap = false)
public abstract class BetterCavesDeepIslandGuardMixin {
    /**
     * A column counts as low when the lower of its two heightmap values is at or below this Y.
     */
    private static final int DEEP_SURFACE_CUTOFF_Y = 40;
    /**
     * This many low columns out of 25 are needed to skip carving, which is 72 percent of the
     * samples.
     */
    private static final int REQUIRED_LOW_SAMPLES = 18;

    @Inject(method = "carve", at = @At("HEAD"), cancellable = true, require = 0)
    private void lannoRix$protectDeepFloatingIslands(ChunkAccess chunk,
            Function<BlockPos, Holder<Biome>> biomeProvider, CarvingMask carvingMask, Aquifer aquifer,
            CallbackInfoReturnable<Boolean> cir) {
        int lowSamples = 0;
        int samples = 0;

        // Sample a 5x5 grid across the chunk
        for (int x = 1; x <= 13; x += 3) {
            // Offsets 1, 4, 7, 10 and 13 stay inside the chunk's 0 to 15 range and give five
            // columns on each axis.
            for (int z = 1; z <= 13; z += 3) {
                int worldSurface = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                int oceanFloor = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
                // The lower heightmap decides, so a column with its world surface at 62 and its
                // ocean floor at 30 counts as low.
                int effectiveSurface = Math.min(worldSurface, oceanFloor);

                if (effectiveSurface <= DEEP_SURFACE_CUTOFF_Y) {
                    lowSamples++;
                }

                samples++;
            }
        }

        // After the loops, samples is always 25. As examples, 20 low columns cancels the carve
        // with false, while 17 lets the carver run normally.
        if (samples == 25 && lowSamples >= REQUIRED_LOW_SAMPLES) {
            cir.setReturnValue(false);
        }
    }
}
