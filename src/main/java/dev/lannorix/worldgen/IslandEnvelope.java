/*
 * Decides, from six noise fields registered under the mod's namespace, whether floating-island
 * terrain may occupy a block. A Sampler evaluates the costly mask once per lattice point of one
 * chunk. It answers local queries by trilinear interpolation plus a depth adjustment, compared
 * against a fixed cutoff. A WorldSampler maps world coordinates to chunks and keeps one Sampler
 * for each chunk it has queried. All noise is read through the given RandomState, so the answers
 * depend on that state's seed.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

/**
 * Noise-based envelope deciding where floating-island terrain may exist. The raw mask is sampled on a
 * 4x8x4 block lattice and trilinearly interpolated in between.
 */
public final class IslandEnvelope {
    public static final int CELL_WIDTH = 4;
    public static final int CELL_HEIGHT = 8;
    /**
     * A block allows terrain only when its interpolated mask, after the depth adjustment, is
     * strictly greater than this value.
     */
    public static final double VOID_CUTOFF = -0.014;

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

    private IslandEnvelope() {
    }

    /**
     * The whole lattice is built at once, so each call costs 5 x 77 x 5 = 1925 mask evaluations.
     * Reusing the returned sampler avoids repeating that work.
     */
    public static Sampler forChunk(RandomState randomState, ChunkPos chunkPos) {
        return new Sampler(randomState, chunkPos);
    }

    /** Answers world-coordinate queries, caching one chunk sampler per chunk. */
    public static WorldSampler forWorld(RandomState randomState) {
        return new WorldSampler(randomState);
    }

    public static final class WorldSampler {
        private final RandomState randomState;
        /**
         * Keyed by the packed chunk position. Entries are created on first query and kept for the
         * lifetime of this object.
         */
        private final Map<Long, Sampler> chunks = new HashMap<>();

        private WorldSampler(RandomState randomState) {
            this.randomState = randomState;
        }

        public boolean allowsTerrain(int worldX, int y, int worldZ) {
            // floorDiv and floorMod place negative coordinates in the right chunk. World X -1
            // gives chunk -1 and local X 15, where plain division would give chunk 0 and remainder
            // -1.
            int chunkX = Math.floorDiv(worldX, 16);
            int chunkZ = Math.floorDiv(worldZ, 16);
            long key = ChunkPos.asLong(chunkX, chunkZ);
            Sampler sampler = chunks.computeIfAbsent(
                    key,
                    ignored -> IslandEnvelope.forChunk(randomState, new ChunkPos(chunkX, chunkZ)));
            return sampler.allowsTerrain(
                    Math.floorMod(worldX, 16),
                    y,
                    Math.floorMod(worldZ, 16));
        }
    }

    /**
     * Precomputes one chunk's raw island mask on its lattice, covering Y from -96 up to 512.
     */
    public static final class Sampler {
        /**
         * There are four cells per horizontal axis and 76 vertical cells of 8 blocks, which spans
         * 608 blocks. Each axis stores one more lattice point than it has cells, so the upper
         * corner of the last cell exists.
         */
        private static final int XZ_CELLS = 16 / CELL_WIDTH;
        private static final int Y_CELLS = 76;

        private final double[][][] maskGrid = new double[XZ_CELLS + 1][Y_CELLS + 1][XZ_CELLS + 1];

        /**
         * Lattice point (gx, gy, gz) lies at block (minX + 4gx, TERRAIN_MIN_Y + 8gy, minZ + 4gz).
         * The points at offset 16 therefore coincide with the neighbouring chunk's first points,
         * and adjacent chunks interpolate the same edge values.
         */
        private Sampler(RandomState randomState, ChunkPos chunkPos) {
            IslandNoises noises = new IslandNoises(randomState);
            int minX = chunkPos.getMinBlockX();
            int minZ = chunkPos.getMinBlockZ();
            for (int gx = 0; gx <= XZ_CELLS; gx++) {
                int x = minX + gx * CELL_WIDTH;
                for (int gz = 0; gz <= XZ_CELLS; gz++) {
                    int z = minZ + gz * CELL_WIDTH;
                    for (int gy = 0; gy <= Y_CELLS; gy++) {
                        int y = LannoRix.TERRAIN_MIN_Y + gy * CELL_HEIGHT;
                        maskGrid[gx][gy][gz] = rawIslandMask(noises, x, y, z);
                    }
                }
            }
        }

        /**
         * Queries outside the chunk or the band return false. For example, localX 6, localZ 1 and
         * y 13 blocks above TERRAIN_MIN_Y give cell (1, 1, 0) with fractions fx 0.5, fy 0.625 and
         * fz 0.25. The eight corner values are then blended along X, then Y, then Z.
         */
        public boolean allowsTerrain(int localX, int y, int localZ) {
            if (localX < 0 || localX >= 16
                    || localZ < 0 || localZ >= 16
                    || y < LannoRix.TERRAIN_MIN_Y || y >= LannoRix.MAX_Y_EXCLUSIVE) {
                return false;
            }

            int cellX = localX / CELL_WIDTH;
            int cellZ = localZ / CELL_WIDTH;
            int yOffset = y - LannoRix.TERRAIN_MIN_Y;
            int cellY = yOffset / CELL_HEIGHT;
            double fx = (localX % CELL_WIDTH) / (double) CELL_WIDTH;
            double fz = (localZ % CELL_WIDTH) / (double) CELL_WIDTH;
            double fy = (yOffset % CELL_HEIGHT) / (double) CELL_HEIGHT;

            double c000 = maskGrid[cellX][cellY][cellZ];
            double c100 = maskGrid[cellX + 1][cellY][cellZ];
            double c010 = maskGrid[cellX][cellY + 1][cellZ];
            double c110 = maskGrid[cellX + 1][cellY + 1][cellZ];
            double c001 = maskGrid[cellX][cellY][cellZ + 1];
            double c101 = maskGrid[cellX + 1][cellY][cellZ + 1];
            double c011 = maskGrid[cellX][cellY + 1][cellZ + 1];
            double c111 = maskGrid[cellX + 1][cellY + 1][cellZ + 1];

            double x00 = Mth.lerp(fx, c000, c100);
            double x10 = Mth.lerp(fx, c010, c110);
            double x01 = Mth.lerp(fx, c001, c101);
            double x11 = Mth.lerp(fx, c011, c111);
            double xy0 = Mth.lerp(fy, x00, x10);
            double xy1 = Mth.lerp(fy, x01, x11);
            double interpolatedMask = Mth.lerp(fz, xy0, xy1);
            // Shrinks terrain slightly toward the bottom of the island band, fading out by Y 56.
            double deepAdjustment = -0.08 * gradient(y, -96, 56, 1.0, 0.0);
            // At y -20 the gradient gives 0.5, so the mask is lowered by 0.04 before the cutoff
            // test. From y 56 upward the adjustment is zero.
            return interpolatedMask + deepAdjustment > VOID_CUTOFF;
        }
    }

    /**
     * Blends large and dense blob fields by regional morphology, shifting toward the dense field with
     * altitude, and clamps the result to the vertical island band.
     */
    private static double rawIslandMask(IslandNoises noises, int x, int y, int z) {
        // regionWeight chooses between the two regimes. A regional noise value of 0 gives 0.5,
        // values of about 0.37 or more give pure large-blob terrain, and values of about -0.37 or
        // less give pure dense terrain.
        double regionWeight = Mth.clamp(
                0.50 + 1.35 * sample(noises.regionalMorphology, x, y, z, 0.72, 0.0),
                0.0,
                1.0);
        // Cubing keeps the sign, flattens values near zero and stretches the extremes. The cores
        // below take the minimum of both blob fields and this gate, so terrain needs all three to
        // be high at once.
        double verticalGate = 0.06 + 2.2 * cube(
                sample(noises.verticalIslandSlices, x, y, z, 0.24, 3.2));

        double largeA = 2.45 * cube(sample(noises.islandBlobs, x, y, z, 0.64, 1.72));
        double largeB = 2.45 * cube(sample(noises.islandBlobsSecondary, x, y, z, 0.58, 1.62));
        double largeDetail = 0.0062 * sample(noises.islandBlobDetail, x, y, z, 1.18, 1.55);
        double largeScale = 0.0060 * sample(noises.islandBlobScale, x, y, z, 0.72, 0.82);
        double largeCore = -0.019 + Math.min(Math.min(largeA, largeB), verticalGate)
                + largeDetail + largeScale;

        double denseA = 2.55 * cube(sample(noises.islandBlobs, x, y, z, 1.18, 2.45));
        double denseB = 2.55 * cube(sample(noises.islandBlobsSecondary, x, y, z, 1.06, 2.30));
        double denseDetail = 0.0060 * sample(noises.islandBlobDetail, x, y, z, 1.85, 2.65);
        double denseScale = 0.0020 * sample(noises.islandBlobScale, x, y, z, 1.45, 1.85);
        double denseHigh = -0.045 + Math.min(Math.min(denseA, denseB), verticalGate)
                + denseDetail + denseScale;

        // Below y -16 the dense regime uses the large-blob core lowered by 0.028. From y 56 upward
        // it uses the dense field alone, and the two are blended linearly in between.
        double deepRegionWeight = gradient(y, -16, 56, 0.0, 1.0);
        double deepRegionCore = -0.028 + largeCore;
        double denseCore = deepRegionWeight * denseHigh
                + (1.0 - deepRegionWeight) * deepRegionCore;
        double blobCore = regionWeight * largeCore + (1.0 - regionWeight) * denseCore;

        // The bounds cap the mask at -0.65 at or below y -96 and at or above y 512, rising to 0.32
        // within 32 blocks of each limit. For example, at y -80 the lower bound is -0.165, so only
        // strong blob values survive there.
        double lowerBound = gradient(y, -96, -64, -0.65, 0.32);
        double upperBound = gradient(y, 480, 512, 0.32, -0.65);
        double verticalBounds = Math.min(lowerBound, upperBound);
        return Math.min(blobCore, verticalBounds);
    }

    /**
     * X and Z are scaled by one factor and Y by another, so the same noise field can be read at
     * different frequencies and vertical stretches.
     */
    private static double sample(NormalNoise noise, int x, int y, int z, double xzScale, double yScale) {
        return noise.getValue(x * xzScale, y * yScale, z * xzScale);
    }

    private static double cube(double value) {
        return value * value * value;
    }

    /**
     * A clamped linear ramp: it returns fromValue at or below fromY, toValue at or above toY, and
     * interpolates linearly in between. Equal fromY and toY never reach the division.
     */
    private static double gradient(int y, int fromY, int toY, double fromValue, double toValue) {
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
        return ResourceKey.create(Registries.NOISE, ResourceLocation.fromNamespaceAndPath(LannoRix.MOD_ID, path));
    }

    private record IslandNoises(
            NormalNoise regionalMorphology,
            NormalNoise islandBlobs,
            NormalNoise islandBlobsSecondary,
            NormalNoise islandBlobDetail,
            NormalNoise islandBlobScale,
            NormalNoise verticalIslandSlices
    ) {
        /**
         * Each field is fetched from the RandomState under its mod-namespaced key, so all samplers
         * built from the same state read the same noise.
         */
        IslandNoises(RandomState randomState) {
            this(
                    randomState.getOrCreateNoise(REGIONAL_MORPHOLOGY),
                    randomState.getOrCreateNoise(ISLAND_BLOBS),
                    randomState.getOrCreateNoise(ISLAND_BLOBS_SECONDARY),
                    randomState.getOrCreateNoise(ISLAND_BLOB_DETAIL),
                    randomState.getOrCreateNoise(ISLAND_BLOB_SCALE),
                    randomState.getOrCreateNoise(VERTICAL_ISLAND_SLICES)
            );
        }
    }
}
