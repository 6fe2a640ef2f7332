// Stand-in for the game's density function types, and their JSON form.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.DoubleBinaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction add(DensityFunction a, DensityFunction b) {
        return new TwoArgument("add", a, b, Double::sum);
    }

    public static DensityFunction mul(DensityFunction a, DensityFunction b) {
        return new TwoArgument("mul", a, b, (x, y) -> x * y);
    }

    public static DensityFunction min(DensityFunction a, DensityFunction b) {
        return new TwoArgument("min", a, b, Math::min);
    }

    public static DensityFunction cube(DensityFunction input) {
        return new Cube(input);
    }

    public static DensityFunction noise(Holder<NormalNoise.NoiseParameters> noise, double xzScale, double yScale) {
        return new Noise(noise, null, xzScale, yScale);
    }

    public static DensityFunction yClampedGradient(int fromY, int toY, double fromValue, double toValue) {
        return new YClampedGradient(fromY, toY, fromValue, toValue);
    }

    /**
     * The JSON form: a number, a reference to another density function by id, or an object with
     * "type" add, mul, min, clamp, cube, noise, y_clamped_gradient or constant.
     */
    public static DensityFunction parse(RegistryAccess registries, JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return constant(json.getAsDouble());
        }
        if (json.isJsonPrimitive()) {
            return new HolderHolder(registries.registryOrThrow(Registries.DENSITY_FUNCTION).getOrCreateHolder(ResourceLocation.parse(json.getAsString())));
        }
        JsonObject object = json.getAsJsonObject();
        // Only the path of the type id is read, so any namespace is accepted for a type; the game
        // looks the type up by its full registered id.
        String type = ResourceLocation.parse(object.get("type").getAsString()).path();
        // Only these eight types are read here, and any other type throws; the game's density
        // function codec has many more, such as abs, square, spline and interpolated.
        return switch (type) {
            case "constant" -> constant(object.get("argument").getAsDouble());
            case "add" -> add(parse(registries, object.get("argument1")), parse(registries, object.get("argument2")));
            case "mul" -> mul(parse(registries, object.get("argument1")), parse(registries, object.get("argument2")));
            case "min" -> min(parse(registries, object.get("argument1")), parse(registries, object.get("argument2")));
            case "cube" -> cube(parse(registries, object.get("argument")));
            case "clamp" -> parse(registries, object.get("input")).clamp(object.get("min").getAsDouble(), object.get("max").getAsDouble());
            case "noise" -> noise(registries.registryOrThrow(Registries.NOISE).getOrCreateHolder(ResourceLocation.parse(object.get("noise").getAsString())),
                    object.get("xz_scale").getAsDouble(), object.get("y_scale").getAsDouble());
            case "y_clamped_gradient" -> yClampedGradient(object.get("from_y").getAsInt(), object.get("to_y").getAsInt(),
                    object.get("from_value").getAsDouble(), object.get("to_value").getAsDouble());
            default -> throw new IllegalArgumentException("Unknown density function type " + type);
        };
    }

    record Constant(double value) implements DensityFunction {
        public double compute(FunctionContext context) {
            return value;
        }
    }

    record TwoArgument(String name, DensityFunction a, DensityFunction b, DoubleBinaryOperator operator) implements DensityFunction {
        public double compute(FunctionContext context) {
            return operator.applyAsDouble(a.compute(context), b.compute(context));
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new TwoArgument(name, a.mapAll(visitor), b.mapAll(visitor), operator));
        }
    }

    record Cube(DensityFunction input) implements DensityFunction {
        public double compute(FunctionContext context) {
            double value = input.compute(context);
            return value * value * value;
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Cube(input.mapAll(visitor)));
        }
    }

    record Clamp(DensityFunction input, double min, double max) implements DensityFunction {
        public double compute(FunctionContext context) {
            return Mth.clamp(input.compute(context), min, max);
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Clamp(input.mapAll(visitor), min, max));
        }
    }

    /** Samples the noise at (x * xzScale, y * yScale, z * xzScale); 0 until bound to a seed. */
    public record Noise(Holder<NormalNoise.NoiseParameters> noiseData, NormalNoise noise, double xzScale, double yScale) implements DensityFunction {
        public double compute(FunctionContext context) {
            return noise == null ? 0.0 : noise.getValue(context.blockX() * xzScale, context.blockY() * yScale, context.blockZ() * xzScale);
        }
    }

    record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction {
        public double compute(FunctionContext context) {
            int y = context.blockY();
            if (y <= fromY) {
                return fromValue;
            }
            if (y >= toY) {
                return toValue;
            }
            return Mth.lerp((y - fromY) / (double) (toY - fromY), fromValue, toValue);
        }
    }

    /** A reference to a registered density function. */
    public record HolderHolder(Holder<DensityFunction> function) implements DensityFunction {
        public double compute(FunctionContext context) {
            return function.value().compute(context);
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new HolderHolder(Holder.direct(function.value().mapAll(visitor))));
        }
    }
}
