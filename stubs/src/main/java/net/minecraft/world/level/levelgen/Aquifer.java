// Stand-in for the game's Aquifer: which fluid fills open space below a fluid level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    /** The fluid (or air) that fills an open position. */
    BlockState computeSubstance(int x, int y, int z);

    static Aquifer createDisabled(FluidPicker picker) {
        return (x, y, z) -> picker.computeFluid(x, y, z).at(y);
    }

    @FunctionalInterface
    interface FluidPicker {
        FluidStatus computeFluid(int x, int y, int z);
    }

    final class FluidStatus {
        final int fluidLevel;
        final BlockState fluidType;

        public FluidStatus(int fluidLevel, BlockState fluidType) {
            this.fluidLevel = fluidLevel;
            this.fluidType = fluidType;
        }

        /** The fluid below the level, air at and above it. */
        public BlockState at(int y) {
            return y < fluidLevel ? fluidType : Blocks.AIR.defaultBlockState();
        }
    }
}
