/*
 * Writes a one-off diagnostic report for a server level to the mod logger: the generator settings,
 * then for three fixed columns the predicted surface height, a block-by-block occupancy profile
 * and density samples at twelve heights, then a per-block scan of final density along one focus
 * column. Each density sample is computed twice. sampleManual rebuilds a layered formula by hand
 * from six mod noises taken from the level's RandomState, while the router's finalDensity and
 * initialDensityWithoutJaggedness functions compute the same point directly. Both values and their
 * difference are logged. The helpers are static and share no mutable state, and logFixed is the
 * only public entry point.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Logs generator settings, column occupancy and density samples for a few
 * fixed columns, comparing a manual density recomputation with the router.
 */
public final class DensityProbe {
    /**
     * These are keys into the noise registry under the mod namespace; ProbeNoises resolves each
     * one through the level's RandomState, so the samples follow the world seed.
     */
    private static final ResourceKey<NormalNoise.NoiseParameters> REGIONAL_MORPHOLOGY =
            noiseKey("regional_morphology");
    private static final ResourceKey<NormalNoise.NoiseParameters> ISLAND_BLOBS =
            noiseKey("island_blobs");
    private static final ResourceKey<NormalNoise.NoiseParameters> ISLAND_BLOBS_SECONDARY =
            noiseKey("island_blobs_secondary");
    private static final ResourceKey<NormalNoise.NoiseParameters> ISLAND_BLOB_DETAIL =
            noiseKey("island_blob_detail");
    private static final ResourceKey<NormalNoise.NoiseParameters> ISLAND_BLOB_SCALE =
            noiseKey("island_blob_scale");
    private static final ResourceKey<NormalNoise.NoiseParameters> VERTICAL_ISLAND_SLICES =
            noiseKey("vertical_island_slices");

    /**
     * These are block x,z pairs probed by logFixed; the last pair equals FOCUS_X/FOCUS_Z, so the
     * coarse samples and the fine scan describe the same column.
     */
    private static final int[][] FIXED_COLUMNS = {
            { 0, 0 }, { 256, 256 }, { -256, 256 }
    };

    /**
     * The heights sit around the ramps in sampleManual (-96..-64, -16..56, 480..512), so values
     * just inside and outside each ramp appear in the log.
     */
    private static final int[] SAMPLE_Y = {
            -88, -64, 0, 64, 128, 192, 256, 320, 384, 448, 480, 504
    };

    private static final int FOCUS_X = -256;
    private static final int FOCUS_Z = 256;

    private DensityProbe() {
    }

    /**
     * The RandomState and generator come from the level's chunk source, so that source must
     * already be set up; the router and the resolved noises are fetched once and reused for every
     * column and height.
     */
    public static void logFixed(ServerLevel level) {
        RandomState randomState = level.getChunkSource().randomState();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        NoiseRouter router = randomState.router();
        ProbeNoises noises = new ProbeNoises(randomState);

        LannoRix.LOGGER.info(
                "SR_DENSITY_PROBE_BEGIN build=1.2.13-stage-probe-v1 terrainProfile={} seed={} generator={} minY={} height={}",
                "1.2.15-authority-v1",
                level.getSeed(),
                generator.getClass().getName(),
                level.getMinBuildHeight(),
                level.getHeight());
        logGeneratorSettings(generator, level);

        for (int[] column : FIXED_COLUMNS) {
            int x = column[0];
            int z = column[1];
            // This is the generator's predicted world-surface height for the column, computed from
            // noise rather than read from a loaded chunk.
            int baseHeight = generator.getBaseHeight(
                    x,
                    z,
                    Heightmap.Types.WORLD_SURFACE_WG,
                    level,
                    randomState);
            NoiseColumn baseColumn = generator.getBaseColumn(x, z, level, randomState);
            // getMaxBuildHeight is exclusive, which matches the loop bound in profileColumn.
            ColumnProfile profile = profileColumn(baseColumn, level.getMinBuildHeight(), level.getMaxBuildHeight());

            LannoRix.LOGGER.info(
                    "SR_DENSITY_COLUMN x={} z={} baseHeight={} firstOccupied={} lastOccupied={} occupiedBlocks={} fluidBlocks={} intervals={}",
                    x,
                    z,
                    baseHeight,
                    profile.firstOccupied(),
                    profile.lastOccupied(),
                    profile.occupiedBlocks(),
                    profile.fluidBlocks(),
                    profile.intervals());

            for (int y : SAMPLE_Y) {
                ProbeValues manual = sampleManual(noises, x, y, z);
                // The router samples the same block coordinates as the manual sample, so each
                // delta compares like with like; a delta near zero means the hand-built formula
                // agrees with the router at that point.
                DensityFunction.SinglePointContext context =
                        new DensityFunction.SinglePointContext(x, y, z);
                double routerFinal = router.finalDensity().compute(context);
                double routerInitial = router.initialDensityWithoutJaggedness().compute(context);

                LannoRix.LOGGER.info(
                        "SR_DENSITY_SAMPLE x={} y={} z={} region={} gate={} large={} dense={} mask={} manualFinal={} routerFinal={} finalDelta={} manualInitial={} routerInitial={} initialDelta={}",
                        x,
                        y,
                        z,
                        manual.regionWeight(),
                        manual.verticalGate(),
                        manual.largeCore(),
                        manual.denseCore(),
                        manual.islandMask(),
                        manual.finalDensity(),
                        routerFinal,
                        routerFinal - manual.finalDensity(),
                        manual.initialDensity(),
                        routerInitial,
                        routerInitial - manual.initialDensity());
            }
        }

        logFineRawDensity(router, level.getMinBuildHeight(), level.getMaxBuildHeight());
        LannoRix.LOGGER.info("SR_DENSITY_PROBE_END build=1.2.13-stage-probe-v1");
    }

    private static void logGeneratorSettings(ChunkGenerator generator, ServerLevel level) {
        // Only a NoiseBasedChunkGenerator exposes NoiseGeneratorSettings; any other generator gets
        // a single warning and no settings line.
        if (!(generator instanceof NoiseBasedChunkGenerator noiseGenerator)) {
            LannoRix.LOGGER.warn(
                    "SR_GENERATOR_SETTINGS unsupportedGenerator={} -- expected NoiseBasedChunkGenerator",
                    generator.getClass().getName());
            return;
        }

        Holder<NoiseGeneratorSettings> holder = noiseGenerator.generatorSettings();
        NoiseGeneratorSettings settings = holder.value();
        NoiseSettings noise = settings.noiseSettings();
        // Settings given inline rather than through a registry entry have no key and are logged as
        // <direct>.
        String holderKey = holder.unwrapKey()
                .map(key -> key.location().toString())
                .orElse("<direct>");
        // The noise sizes count four-block units, so a horizontal size of 1 gives cells 4 blocks
        // wide and a vertical size of 2 gives cells 8 blocks tall.
        int cellWidth = noise.noiseSizeHorizontal() * 4;
        int cellHeight = noise.noiseSizeVertical() * 4;

        LannoRix.LOGGER.info(
                "SR_GENERATOR_SETTINGS holderKey={} isOverworld={} generatorMinY={} generatorDepth={} generatorSeaLevel={} levelMinY={} levelHeight={} noiseMinY={} noiseHeight={} noiseSizeHorizontal={} noiseSizeVertical={} cellWidth={} cellHeight={} seaLevel={} defaultBlock={} defaultFluid={} aquifers={} oreVeins={} legacyRandom={} mobGenerationDisabled={}",
                holderKey,
                holder.is(NoiseGeneratorSettings.OVERWORLD),
                noiseGenerator.getMinY(),
                noiseGenerator.getGenDepth(),
                noiseGenerator.getSeaLevel(),
                level.getMinBuildHeight(),
                level.getHeight(),
                noise.minY(),
                noise.height(),
                noise.noiseSizeHorizontal(),
                noise.noiseSizeVertical(),
                cellWidth,
                cellHeight,
                settings.seaLevel(),
                BuiltInRegistries.BLOCK.getKey(settings.defaultBlock().getBlock()),
                BuiltInRegistries.BLOCK.getKey(settings.defaultFluid().getBlock()),
                settings.aquifersEnabled(),
                settings.oreVeinsEnabled(),
                settings.useLegacyRandomSource(),
                settings.disableMobGeneration());
    }

    /**
     * The walk visits each block from minY to maxYExclusive - 1 once. It counts non-air and fluid
     * blocks, tracks the lowest and highest non-air y, and run-length encodes the classes as
     * "start..end=code". For example, with minY 0 and maxYExclusive 16, air at 0..9, stone at
     * 10..12 and air at 13..15 give 0..9=A,10..12=S,13..15=A, with first 10, last 12 and occupied
     * 3. Fluids also count as occupied.
     */
    private static ColumnProfile profileColumn(NoiseColumn column, int minY, int maxYExclusive) {
        // These sentinels survive only when no non-air block exists, and then they become "none".
        int firstOccupied = Integer.MAX_VALUE;
        int lastOccupied = Integer.MIN_VALUE;
        int occupied = 0;
        int fluids = 0;
        List<String> intervals = new ArrayList<>();
        ColumnClass currentClass = null;
        int intervalStart = minY;

        for (int y = minY; y < maxYExclusive; y++) {
            BlockState state = column.getBlock(y);
            ColumnClass classification = classify(state);

            if (classification != ColumnClass.AIR) {
                occupied++;
                firstOccupied = Math.min(firstOccupied, y);
                lastOccupied = Math.max(lastOccupied, y);
            }
            if (classification == ColumnClass.FLUID) {
                fluids++;
            }

            // currentClass is null only on the first block, so that block just opens the first
            // run.
            if (currentClass == null) {
                currentClass = classification;
                intervalStart = y;
                continue;
            }
            // A change of class closes the previous run at y - 1 and opens a new run at y.
            if (classification != currentClass) {
                appendInterval(intervals, intervalStart, y - 1, currentClass);
                currentClass = classification;
                intervalStart = y;
            }
        }

        // The last run never meets a change inside the loop, so it is closed here at the top
        // block. currentClass stays null only for an empty range, which leaves the interval string
        // empty.
        if (currentClass != null) {
            appendInterval(intervals, intervalStart, maxYExclusive - 1, currentClass);
        }

        return new ColumnProfile(
                firstOccupied == Integer.MAX_VALUE ? "none" : Integer.toString(firstOccupied),
                lastOccupied == Integer.MIN_VALUE ? "none" : Integer.toString(lastOccupied),
                occupied,
                fluids,
                String.join(",", intervals));
    }

    /**
     * Air is checked before fluid, and any block carrying a fluid state counts as FLUID, so
     * waterlogged blocks are not reported as SOLID.
     */
    private static ColumnClass classify(BlockState state) {
        if (state.isAir()) {
            return ColumnClass.AIR;
        }
        if (!state.getFluidState().isEmpty()) {
            return ColumnClass.FLUID;
        }
        return ColumnClass.SOLID;
    }

    private static void appendInterval(List<String> intervals, int start, int end, ColumnClass type) {
        // Output is capped at 96 intervals. The next call adds one "..." marker, which makes the
        // size 97, and every later call adds nothing, so the marker appears once.
        if (intervals.size() >= 96) {
            if (intervals.size() == 96) {
                intervals.add("...");
            }
            return;
        }
        intervals.add(start + ".." + end + "=" + type.code);
    }

    /**
     * This evaluates the router's finalDensity at every block height of the focus column. It
     * records the minimum, the maximum and the first y where that maximum occurs (strict > keeps
     * the lowest y on ties), and the runs of strictly positive density. For example, density above
     * zero only from y 100 to 140 logs positiveIntervals=100..140.
     */
    private static void logFineRawDensity(NoiseRouter router, int minY, int maxYExclusive) {
        List<String> positiveIntervals = new ArrayList<>();
        boolean inPositive = false;
        int positiveStart = minY;
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        int maxY = minY;

        for (int y = minY; y < maxYExclusive; y++) {
            double value = router.finalDensity().compute(
                    new DensityFunction.SinglePointContext(FOCUS_X, y, FOCUS_Z));
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
                maxY = y;
            }

            // Zero counts as non-positive, so each run ends at the last block whose density is
            // above zero.
            boolean positive = value > 0.0D;
            if (positive && !inPositive) {
                positiveStart = y;
                inPositive = true;
            } else if (!positive && inPositive) {
                positiveIntervals.add(positiveStart + ".." + (y - 1));
                inPositive = false;
            }
        }

        // A run that is still open at the top block is closed here.
        if (inPositive) {
            positiveIntervals.add(positiveStart + ".." + (maxYExclusive - 1));
        }

        LannoRix.LOGGER.info(
                "SR_RAW_DENSITY_PROFILE x={} z={} min={} max={} maxAtY={} positiveIntervals={}",
                FOCUS_X,
                FOCUS_Z,
                min,
                max,
                maxY,
                positiveIntervals.isEmpty() ? "none" : String.join(",", positiveIntervals));
    }

    /**
     * regionWeight blends a large-island core (weight 1) with a dense core (weight 0). Each core
     * takes the smaller of two cubed blob noises and the vertical gate, then adds small detail and
     * scale terms and a negative offset. The dense core fades below y 56 toward largeCore lowered
     * by 0.028, and reaches it fully at y -16. The blend is then capped by vertical bounds and
     * shifted by a deep adjustment.
     */
    private static ProbeValues sampleManual(ProbeNoises noises, int x, int y, int z) {
        // A sample of 0 gives 0.5, and any sample with a magnitude of about 0.3704 or more clamps
        // to 0 or 1.
        double regionWeight = Mth.clamp(
                0.5D + 1.35D * sample(noises.regionalMorphology, x, y, z, 0.72D, 0.0D),
                0.0D,
                1.0D);
        // Cubing keeps the sign but flattens small samples: 0.5 gives 0.06 + 2.2 * 0.125 = 0.335,
        // while 0 leaves the gate at 0.06.
        double verticalGate = 0.06D + 2.20D * cube(
                sample(noises.verticalIslandSlices, x, y, z, 0.24D, 3.20D));

        double largeA = 2.45D * cube(sample(noises.islandBlobs, x, y, z, 0.64D, 1.72D));
        double largeB = 2.45D * cube(sample(noises.islandBlobsSecondary, x, y, z, 0.58D, 1.62D));
        double largeDetail = 0.0062D * sample(noises.islandBlobDetail, x, y, z, 1.18D, 1.55D);
        double largeScale = 0.0060D * sample(noises.islandBlobScale, x, y, z, 0.72D, 0.82D);
        // The minimum makes the core high only where both blob noises and the gate are high
        // together; the detail and scale terms then nudge the result by less than 0.013.
        double largeCore = -0.019D + Math.min(Math.min(largeA, largeB), verticalGate)
                + largeDetail + largeScale;

        double denseA = 2.55D * cube(sample(noises.islandBlobs, x, y, z, 1.18D, 2.45D));
        double denseB = 2.55D * cube(sample(noises.islandBlobsSecondary, x, y, z, 1.06D, 2.30D));
        double denseDetail = 0.0060D * sample(noises.islandBlobDetail, x, y, z, 1.85D, 2.65D);
        double denseScale = 0.0020D * sample(noises.islandBlobScale, x, y, z, 1.45D, 1.85D);
        double denseHigh = -0.045D + Math.min(Math.min(denseA, denseB), verticalGate)
                + denseDetail + denseScale;

        // The weight is 0 at or below y -16 and 1 at or above y 56. At y 20 it is 36 / 72 = 0.5,
        // so denseCore is the average of denseHigh and deepRegionCore.
        double deepRegionWeight = gradient(y, -16, 56, 0.0D, 1.0D);
        double deepRegionCore = -0.028D + largeCore;
        double denseCore = deepRegionWeight * denseHigh + (1.0D - deepRegionWeight) * deepRegionCore;
        double blobCore = regionWeight * largeCore + (1.0D - regionWeight) * denseCore;
        // lowerBound rises from -0.65 at y -96 to 0.32 at y -64, and upperBound mirrors it from y
        // 480 to 512. Taking the minimum with blobCore forces density down near both ends. For
        // example, at y -80 lowerBound is -0.65 + 0.5 * 0.97 = -0.165.
        double lowerBound = gradient(y, -96, -64, -0.65D, 0.32D);
        double upperBound = gradient(y, 480, 512, 0.32D, -0.65D);
        double verticalBounds = Math.min(lowerBound, upperBound);
        double islandMask = Math.min(blobCore, verticalBounds);
        // The adjustment is -0.08 at or below y -96 and fades to 0 at y 56. At y 0 the gradient is
        // 1 - 96 / 152 ≈ 0.368, giving about -0.0295.
        double deepAdjustment = -0.08D * gradient(y, -96, 56, 1.0D, 0.0D);
        double finalDensity = islandMask + deepAdjustment;
        // Only the mask is scaled by 16 and the deep adjustment is added unscaled; this value is
        // compared against initialDensityWithoutJaggedness.
        double initialDensity = 16.0D * islandMask + deepAdjustment;

        return new ProbeValues(
                regionWeight,
                verticalGate,
                largeCore,
                denseCore,
                islandMask,
                finalDensity,
                initialDensity);
    }

    /**
     * xzScale multiplies both horizontal coordinates and yScale the vertical one before sampling,
     * so larger factors give faster variation per block.
     */
    private static double sample(
            NormalNoise noise,
            int x,
            int y,
            int z,
            double xzScale,
            double yScale) {
        return noise.getValue(x * xzScale, y * yScale, z * xzScale);
    }

    private static double cube(double value) {
        return value * value * value;
    }

    /**
     * This is a clamped linear ramp. It returns fromValue at or below fromY and toValue at or
     * above toY. When fromY equals toY, one of the first two tests always returns, so the division
     * is never by zero.
     */
    private static double gradient(
            int y,
            int fromY,
            int toY,
            double fromValue,
            double toValue) {
        if (y <= fromY) {
            return fromValue;
        }
        if (y >= toY) {
            return toValue;
        }
        double t = (y - fromY) / (double) (toY - fromY);
        return Mth.lerp(t, fromValue, toValue);
    }

    private static ResourceKey<NormalNoise.NoiseParameters> noiseKey(String path) {
        return ResourceKey.create(
                Registries.NOISE,
                ResourceLocation.fromNamespaceAndPath(LannoRix.MOD_ID, path));
    }

    /**
     * The code letter is what appears after "=" in the interval strings.
     */
    private enum ColumnClass {
        AIR("A"),
        SOLID("S"),
        FLUID("F");

        private final String code;

        ColumnClass(String code) {
            this.code = code;
        }
    }

    /**
     * The first and last heights are strings so that an empty column can read "none".
     */
    private record ColumnProfile(
            String firstOccupied,
            String lastOccupied,
            int occupiedBlocks,
            int fluidBlocks,
            String intervals) {
    }

    private record ProbeNoises(
            NormalNoise regionalMorphology,
            NormalNoise islandBlobs,
            NormalNoise islandBlobsSecondary,
            NormalNoise islandBlobDetail,
            NormalNoise islandBlobScale,
            NormalNoise verticalIslandSlices) {
        /**
         * All six noises are resolved up front from the level's RandomState, which creates each
         * one from its registered parameters and the world seed.
         */
        ProbeNoises(RandomState randomState) {
            this(
                    randomState.getOrCreateNoise(REGIONAL_MORPHOLOGY),
                    randomState.getOrCreateNoise(ISLAND_BLOBS),
                    randomState.getOrCreateNoise(ISLAND_BLOBS_SECONDARY),
                    randomState.getOrCreateNoise(ISLAND_BLOB_DETAIL),
                    randomState.getOrCreateNoise(ISLAND_BLOB_SCALE),
                    randomState.getOrCreateNoise(VERTICAL_ISLAND_SLICES));
        }
    }

    private record ProbeValues(
            double regionWeight,
            double verticalGate,
            double largeCore,
            double denseCore,
            double islandMask,
            double finalDensity,
            double initialDensity) {
    }
}
