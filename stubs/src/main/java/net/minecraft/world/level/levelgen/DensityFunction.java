// Stand-in for the game's DensityFunction: a value computed at a block position.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    double compute(FunctionContext context);

    /** Returns this function with every part passed through the visitor (used to bind noises to a seed). */
    default DensityFunction mapAll(Visitor visitor) {
        return visitor.apply(this);
    }

    default DensityFunction clamp(double min, double max) {
        return new DensityFunctions.Clamp(this, min, max);
    }

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    interface Visitor {
        DensityFunction apply(DensityFunction function);
    }
}
