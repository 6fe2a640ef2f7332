/*
 * Intercepts the carvers' choice of block for each carved position, but only when the carving
 * context spans exactly the mod's terrain band.
 */
package dev.lannorix.mixin;

import dev.lannorix.LannoRix;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.WorldCarver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents carvers from placing lava in the floating-island generation range. Positions at or below
 * {@code lavaLevel} are carved to cave air instead.
 */
@Mixin(WorldCarver.class)
public abstract class WorldCarverLavaMixin {

    @Inject(
            method = "getCarveState",
            at = @At("HEAD"),
            cancellable = true
    )
    private void lannoRix$preventForcedCarverLava(
            CarvingContext context,
            CarverConfiguration config,
            BlockPos pos,
            Aquifer aquifer,
            CallbackInfoReturnable<BlockState> cir
    ) {
        // A context with any other minimum Y or depth, such as another dimension, falls through to
        // vanilla behaviour untouched.
        if (context.getMinGenY() != LannoRix.TERRAIN_MIN_Y || context.getGenDepth() != LannoRix.TERRAIN_HEIGHT) {
            return;
        }
        // Setting a return value on this cancellable head injection skips the original method, so
        // the aquifer is not consulted for these positions. Positions above the resolved lava
        // level still run vanilla getCarveState.
        if (pos.getY() <= config.lavaLevel.resolveY(context)) {
            cir.setReturnValue(Blocks.CAVE_AIR.defaultBlockState());
        }
    }
}
