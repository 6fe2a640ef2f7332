/*
 * Adds an operator-only /lannorix command (permission level 2) that reads the world's
 * regional_morphology noise, plus a status line built from the config and the layout constants.
 * Every noise query goes through regionalWeight, which maps a raw sample to a weight in 0..1.
 * locate first scans expanding square rings for the nearest point whose centre and four neighbours
 * pass the thresholds of the chosen kind. It then refines on a finer grid around that point toward
 * the most extreme weight. RegionKind supplies the thresholds and the comparison, so sparse and
 * dense searches share every loop.
 */
package dev.lannorix.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.lannorix.LannoRix;
import dev.lannorix.LannoRixConfig;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class LannoRixCommands {
    /**
     * The noise is obtained from the level's RandomState, so results follow that world's seed.
     */
    private static final ResourceKey<NormalNoise.NoiseParameters> REGIONAL_MORPHOLOGY =
            ResourceKey.create(Registries.NOISE, ResourceLocation.fromNamespaceAndPath(LannoRix.MOD_ID, "regional_morphology"));

    private static final double REGION_XZ_SCALE = 0.72D;
    private static final double REGION_MULTIPLIER = 1.35D;

    /**
     * The core threshold must hold at the sampled point itself. The looser neighbour threshold
     * must hold 512 blocks away in each cardinal direction. Sparse and dense values mirror each
     * other around 0.5: 0.80/0.20 for the core and 0.64/0.36 for neighbours.
     */
    private static final double SPARSE_CORE = 0.80D;
    private static final double DENSE_CORE = 0.20D;
    private static final double SPARSE_NEIGHBOR = 0.64D;
    private static final double DENSE_NEIGHBOR = 0.36D;
    /**
     * Coarse rings grow by 512 blocks up to 65,536, so there are at most 128 rings. Refinement
     * then samples every 64 blocks within 768 of the coarse hit.
     */
    private static final int COARSE_STEP = 512;
    private static final int NEIGHBOR_PROBE = 512;
    private static final int MAX_RADIUS = 65_536;
    private static final int REFINE_RADIUS = 768;
    private static final int REFINE_STEP = 64;

    private LannoRixCommands() {
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each leaf returns an int that becomes the command result: 0 on failure, the distance
        // found for locate, and 1 for the two reports.
        dispatcher.register(Commands.literal("lannorix")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("locate")
                        .then(Commands.literal("sparse")
                                .executes(context -> locate(context.getSource(), RegionKind.SPARSE)))
                        .then(Commands.literal("dense")
                                .executes(context -> locate(context.getSource(), RegionKind.DENSE))))
                .then(Commands.literal("region")
                        .executes(context -> reportCurrent(context.getSource())))
                .then(Commands.literal("status")
                        .executes(context -> reportStatus(context.getSource()))));
    }

    private static int locate(CommandSourceStack source, RegionKind target) {
        ServerLevel level = source.getLevel();
        // Only the Overworld with this mod's height layout qualifies; anything else returns 0
        // before any noise is sampled.
        if (!isShatteredOverworld(level)) {
            source.sendFailure(Component.literal("Shattered Realm region locating is only available in the modified Overworld."));
            return 0;
        }

        RandomState randomState = level.getChunkSource().randomState();
        NormalNoise regionNoise = randomState.getOrCreateNoise(REGIONAL_MORPHOLOGY);
        int originX = Mth.floor(source.getPosition().x);
        int originZ = Mth.floor(source.getPosition().z);
        RegionPoint coarse = findCoarse(regionNoise, originX, originZ, target);
        if (coarse == null) {
            source.sendFailure(Component.literal("No " + target.displayName + " Shattered Realm province found within " + MAX_RADIUS + " blocks."));
            return 0;
        }

        // Refinement can move up to 768 blocks on each axis from the coarse hit and does not
        // re-run the neighbour test. The reported point is therefore the most extreme weight
        // nearby, which may differ from the coarse interior point.
        RegionPoint refined = refine(regionNoise, coarse.x, coarse.z, target);
        // Differences are widened to long before squaring, because at the 65,536 search radius
        // plus the 768 refine offset a square exceeds 2,147,483,647.
        long dx = (long) refined.x - originX;
        long dz = (long) refined.z - originZ;
        int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
        String score = String.format(Locale.ROOT, "%.3f", refined.weight);
        // The clickable coordinates run this tp with ~ for Y, so the player keeps their current
        // height.
        String teleportCommand = "/tp @s " + refined.x + " ~ " + refined.z;
        MutableComponent coordinates = Component.literal("[" + refined.x + ", ~, " + refined.z + "]")
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, teleportCommand))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to teleport to this province"))));
        source.sendSuccess(() -> Component.literal("Located " + target.displayName + " province at ")
                .append(coordinates)
                .append(Component.literal(" (" + distance + " blocks, morphology weight " + score + ")")), false);
        return distance;
    }

    private static int reportCurrent(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        if (!isShatteredOverworld(level)) {
            source.sendFailure(Component.literal("This dimension is not the Shattered Realm Overworld."));
            return 0;
        }
        NormalNoise noise = level.getChunkSource().randomState().getOrCreateNoise(REGIONAL_MORPHOLOGY);
        int x = Mth.floor(source.getPosition().x);
        int z = Mth.floor(source.getPosition().z);
        double weight = regionalWeight(noise, x, z);
        // Uses its own cut points of 0.67 and 0.33, which are looser than locate's core
        // thresholds. For example, weight 0.75 is labelled sparse here but is below the 0.80
        // sparse core.
        String label = weight >= 0.67D ? "sparse / colossal" : weight <= 0.33D ? "dense / archipelago" : "transition";
        String score = String.format(Locale.ROOT, "%.3f", weight);
        source.sendSuccess(() -> Component.literal("Current Shattered Realm morphology: " + label + " (weight " + score + ").") , false);
        return 1;
    }

    private static int reportStatus(CommandSourceStack source) {
        boolean underreachEnabled = LannoRixConfig.COMMON.underreachEnabled.get();
        double underreachIntensity = LannoRixConfig.COMMON.underreachIntensity.get();
        double oceanRetention = LannoRixConfig.COMMON.oceanBiomeRetention.get();
        int vegetationPasses = LannoRixConfig.COMMON.surfaceDetailPasses.get();
        String intensityText = String.format(Locale.ROOT, "%.2f", underreachIntensity);
        // Retention is stored as a fraction, so multiplying by 100 and printing with no decimals
        // turns 0.08 into 8%.
        String oceanText = String.format(Locale.ROOT, "%.0f%%", oceanRetention * 100.0D);
        source.sendSuccess(() -> Component.literal("Shattered Realm: profile=" + LannoRix.TERRAIN_PROFILE
                + ", Y=" + LannoRix.MIN_Y + ".." + (LannoRix.MAX_Y_EXCLUSIVE - 1)
                + ", terrain starts at Y=" + LannoRix.TERRAIN_MIN_Y
                + ", legacy Underreach config=" + (underreachEnabled ? "enabled" : "disabled")
                + " (intensity " + intensityText + ", geometry override ignored)"
                + ", ocean retention=" + oceanText
                + ", extra vegetation passes=" + vegetationPasses
                + ", strongholds=256 @ distance 12, buried structures=vertical island fit")
                .withStyle(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * If a data pack moves the Overworld's min Y or height away from -128 and 640, locate and
     * region both report failure.
     */
    private static boolean isShatteredOverworld(ServerLevel level) {
        return level.dimension().equals(Level.OVERWORLD)
                && level.getMinBuildHeight() == LannoRix.MIN_Y
                && level.getHeight() == LannoRix.HEIGHT;
    }

    private static RegionPoint findCoarse(NormalNoise noise, int originX, int originZ, RegionKind target) {
        // If the caller already stands in a qualifying interior, that spot becomes the coarse
        // result and no rings are scanned.
        if (isProvinceInterior(noise, originX, originZ, target)) {
            return new RegionPoint(originX, originZ, regionalWeight(noise, originX, originZ));
        }

        // Ring k, with radius 512k, samples the square's perimeter at 512-block spacing, giving 8k
        // points. For k=1, the top and bottom rows each take x at origin-512, origin and
        // origin+512 (6 points), and each side column takes one point (2 points). The first ring
        // with any hit returns its nearest point, without checking later rings.
        for (int radius = COARSE_STEP; radius <= MAX_RADIUS; radius += COARSE_STEP) {
            RegionPoint best = null;
            for (int x = originX - radius; x <= originX + radius; x += COARSE_STEP) {
                best = chooseNearerValid(noise, originX, originZ, x, originZ - radius, target, best);
                best = chooseNearerValid(noise, originX, originZ, x, originZ + radius, target, best);
            }
            // The side columns skip the top and bottom z values, because the row loops already
            // sampled those corners.
            for (int z = originZ - radius + COARSE_STEP; z <= originZ + radius - COARSE_STEP; z += COARSE_STEP) {
                best = chooseNearerValid(noise, originX, originZ, originX - radius, z, target, best);
                best = chooseNearerValid(noise, originX, originZ, originX + radius, z, target, best);
            }
            if (best != null) {
                return best;
            }
        }
        // Null after 128 rings with no hit, which locate reports as no province within 65,536
        // blocks.
        return null;
    }

    private static RegionPoint chooseNearerValid(
            NormalNoise noise,
            int originX,
            int originZ,
            int x,
            int z,
            RegionKind target,
            RegionPoint currentBest
    ) {
        // A candidate replaces the current best only if it is an interior point and strictly
        // nearer to the origin. On equal squared distance, the point sampled earlier is kept.
        if (!isProvinceInterior(noise, x, z, target)) {
            return currentBest;
        }
        RegionPoint candidate = new RegionPoint(x, z, regionalWeight(noise, x, z));
        if (currentBest == null) {
            return candidate;
        }
        long candidateD2 = squaredDistance(originX, originZ, candidate.x, candidate.z);
        long currentD2 = squaredDistance(originX, originZ, currentBest.x, currentBest.z);
        return candidateD2 < currentD2 ? candidate : currentBest;
    }

    private static RegionPoint refine(NormalNoise noise, int centerX, int centerZ, RegionKind target) {
        // Starting from the coarse point means the 25 x 25 grid (625 samples, offsets -768..768 in
        // steps of 64) can only return a weight at least as extreme. The strict comparison in
        // better keeps the earlier point on ties.
        RegionPoint best = new RegionPoint(centerX, centerZ, regionalWeight(noise, centerX, centerZ));
        for (int dx = -REFINE_RADIUS; dx <= REFINE_RADIUS; dx += REFINE_STEP) {
            for (int dz = -REFINE_RADIUS; dz <= REFINE_RADIUS; dz += REFINE_STEP) {
                int x = centerX + dx;
                int z = centerZ + dz;
                double weight = regionalWeight(noise, x, z);
                if (target.better(weight, best.weight)) {
                    best = new RegionPoint(x, z, weight);
                }
            }
        }
        return best;
    }

    /**
     * The centre test runs first, so the four neighbour samples are taken only when the centre
     * passes, and && stops at the first failing neighbour.
     */
    private static boolean isProvinceInterior(NormalNoise noise, int x, int z, RegionKind target) {
        double center = regionalWeight(noise, x, z);
        if (!target.centerQualifies(center)) {
            return false;
        }
        return target.neighborQualifies(regionalWeight(noise, x + NEIGHBOR_PROBE, z))
                && target.neighborQualifies(regionalWeight(noise, x - NEIGHBOR_PROBE, z))
                && target.neighborQualifies(regionalWeight(noise, x, z + NEIGHBOR_PROBE))
                && target.neighborQualifies(regionalWeight(noise, x, z - NEIGHBOR_PROBE));
    }

    private static double regionalWeight(NormalNoise noise, int blockX, int blockZ) {
        // Samples a 2D slice at y = 0 with coordinates scaled by 0.72, then maps the raw value
        // linearly. Raw 0.25 gives 0.5 + 1.35 x 0.25 = 0.8375, a sparse core, and raw -0.25 gives
        // 0.1625, a dense core. Any raw value at or beyond about ±0.37 clamps to 1 or 0.
        double raw = noise.getValue(blockX * REGION_XZ_SCALE, 0.0D, blockZ * REGION_XZ_SCALE);
        return Mth.clamp(0.5D + REGION_MULTIPLIER * raw, 0.0D, 1.0D);
    }

    private static long squaredDistance(int ax, int az, int bx, int bz) {
        long dx = (long) bx - ax;
        long dz = (long) bz - az;
        return dx * dx + dz * dz;
    }

    private record RegionPoint(int x, int z, double weight) {
    }

    /**
     * SPARSE seeks high weights and DENSE seeks low ones. better decides which weight refinement
     * prefers, and the two threshold methods encode the core and neighbour tests.
     */
    private enum RegionKind {
        SPARSE("sparse / colossal") {
            @Override
            boolean centerQualifies(double weight) {
                return weight >= SPARSE_CORE;
            }

            @Override
            boolean neighborQualifies(double weight) {
                return weight >= SPARSE_NEIGHBOR;
            }

            @Override
            boolean better(double candidate, double current) {
                return candidate > current;
            }
        },
        DENSE("dense / archipelago") {
            @Override
            boolean centerQualifies(double weight) {
                return weight <= DENSE_CORE;
            }

            @Override
            boolean neighborQualifies(double weight) {
                return weight <= DENSE_NEIGHBOR;
            }

            @Override
            boolean better(double candidate, double current) {
                return candidate < current;
            }
        };

        final String displayName;

        RegionKind(String displayName) {
            this.displayName = displayName;
        }

        abstract boolean centerQualifies(double weight);

        abstract boolean neighborQualifies(double weight);

        abstract boolean better(double candidate, double current);
    }
}
