// Stand-in for the game's Climate: climate points sampled from the router's climate channels.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;

public final class Climate {
    private Climate() {
    }

    public static long quantizeCoord(float coord) {
        return (long) (coord * 10000.0F);
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth, long weirdness) {
        /** Squared distance to another point. */
        public long distance(TargetPoint other) {
            // Biomes here hold single climate points, while in the game they hold parameter ranges
            // and fitness counts only how far a point lies outside them.
            return square(temperature - other.temperature) + square(humidity - other.humidity)
                    + square(continentalness - other.continentalness) + square(erosion - other.erosion)
                    + square(depth - other.depth) + square(weirdness - other.weirdness);
        }

        private static long square(long value) {
            return value * value;
        }
    }

    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
            DensityFunction erosion, DensityFunction depth, DensityFunction weirdness) {
        /** The climate at quart coordinates (blocks / 4). */
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext context = new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return new TargetPoint(quantize(temperature, context), quantize(humidity, context), quantize(continentalness, context),
                    quantize(erosion, context), quantize(depth, context), quantize(weirdness, context));
        }

        private static long quantize(DensityFunction function, DensityFunction.SinglePointContext context) {
            return quantizeCoord((float) function.compute(context));
        }
    }
}
