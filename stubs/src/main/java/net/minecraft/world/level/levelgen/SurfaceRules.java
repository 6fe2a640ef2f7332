// Stand-in for the game's surface rules: conditions and block choices evaluated per block.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class SurfaceRules {
    private SurfaceRules() {
    }

    /** Gives the block for a position, or nothing to leave it as it is. */
    @FunctionalInterface
    public interface RuleSource {
        Optional<BlockState> apply(Context context);
    }

    @FunctionalInterface
    public interface ConditionSource {
        boolean test(Context context);
    }

    /**
     * What a rule sees: the block position, its biome, its depth below the air above it (0 for the
     * top block), whether that surface is the column's highest, the generated range and the seed.
     */
    public record Context(int x, int y, int z, Holder<Biome> biome, int depth, boolean highestSurface,
            WorldGenerationContext range, long seed) {
    }

    public static RuleSource ifTrue(ConditionSource condition, RuleSource rule) {
        return context -> condition.test(context) ? rule.apply(context) : Optional.empty();
    }

    public static RuleSource state(BlockState state) {
        return context -> Optional.of(state);
    }

    /** The first rule that gives a block. */
    public static RuleSource sequence(RuleSource... rules) {
        List<RuleSource> list = List.of(rules);
        return context -> {
            for (RuleSource rule : list) {
                Optional<BlockState> result = rule.apply(context);
                if (result.isPresent()) {
                    return result;
                }
            }
            return Optional.empty();
        };
    }

    /**
     * True at and below the first anchor, false at and above the second, and in between true with
     * a chance falling linearly with height, fixed per position by the seed and the random name.
     */
    public static ConditionSource verticalGradient(String randomName, VerticalAnchor trueAtAndBelow, VerticalAnchor falseAtAndAbove) {
        return context -> {
            int trueY = trueAtAndBelow.resolveY(context.range());
            int falseY = falseAtAndAbove.resolveY(context.range());
            if (context.y() <= trueY) {
                return true;
            }
            if (context.y() >= falseY) {
                return false;
            }
            long hash = context.seed() ^ randomName.hashCode() * 0x9E3779B97F4A7C15L;
            hash ^= (context.x() * 3129871L) ^ (context.z() * 116129781L) ^ context.y();
            hash = (hash ^ (hash >>> 31)) * 0xBF58476D1CE4E5B9L;
            double roll = ((hash ^ (hash >>> 29)) >>> 11) * 0x1.0p-53;
            return roll < (falseY - context.y()) / (double) (falseY - trueY);
        };
    }

    public static ConditionSource isBiome(Set<ResourceKey<Biome>> biomes) {
        return context -> biomes.stream().anyMatch(context.biome()::is);
    }

    public static ConditionSource stoneDepth(int maxDepth) {
        return context -> context.depth() <= maxDepth;
    }

    public static ConditionSource onHighestSurface() {
        return Context::highestSurface;
    }
}
