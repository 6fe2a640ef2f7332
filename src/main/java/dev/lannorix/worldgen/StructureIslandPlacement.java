/*
 * Judges a generated structure's combined bounding box against the island envelope sampled from
 * IslandEnvelope for the world's RandomState. isBuriedStructure picks one of two paths. Surface
 * structures are only kept or rejected, by sampling for envelope contact near the box bottom.
 * Buried structures are tested in place by evaluateBuriedFit; if that fails, findBestBuriedMinY
 * scores every vertical position and all pieces are shifted by the winning offset. Pieces are only
 * changed on the RELOCATED path. All sampling spreads integer points across the box with
 * lerpInclusive.
 */
package dev.lannorix.worldgen;

import dev.lannorix.LannoRix;

import java.util.List;

import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;

/**
 * Direct StructureStart handler. Surface structures must contact terrain
 * allowed by the island envelope; buried structures that do not fit are
 * relocated vertically as rigid layouts: pieces are moved but never cropped,
 * rotated, stretched, or rewritten.
 */
public final class StructureIslandPlacement {
    /**
     * Columns are sampled on a 7x7 grid spanning the box in X and Z, with both edges included.
     */
    private static final int GRID = 7;
    /**
     * Each sampled column is tested at 5 heights from the box bottom to its top, both ends
     * included.
     */
    private static final int VERTICAL_SAMPLES = 5;
    /**
     * Surface contact is searched from 10 blocks below the box bottom up to 4 blocks above it.
     */
    private static final int SURFACE_BELOW_TOLERANCE = 10;
    private static final int SURFACE_ABOVE_TOLERANCE = 4;
    /**
     * With 49 grid columns this requires ceil(12.25) = 13 columns with contact.
     */
    private static final double SURFACE_REQUIRED_CONTACT_FRACTION = 0.25;
    private static final double BURIED_REQUIRED_POINT_COVERAGE = 0.68;
    private static final double BURIED_REQUIRED_COLUMN_COVERAGE = 0.55;
    /**
     * With 5 samples, 0.60 means a column needs 3 covered heights and 0.80 means the center needs
     * 4.
     */
    private static final double BURIED_COLUMN_MIN_VERTICAL_COVERAGE = 0.60;
    private static final double BURIED_CENTER_MIN_VERTICAL_COVERAGE = 0.80;
    private static final int BURIED_REQUIRED_INTERIOR_ANCHORS = 3;
    /**
     * A buried box must keep 3 blocks of clearance from the terrain bounds. The envelope must also
     * extend 3 blocks past both ends at the box center.
     */
    private static final int BURIED_MARGIN = 3;

    private StructureIslandPlacement() {
    }

    public enum Result {
        KEPT,
        RELOCATED,
        REJECTED
    }

    public static Result fitOrRelocate(StructureStart start, Structure structure, RandomState randomState) {
        List<StructurePiece> pieces = start.getPieces();
        if (pieces.isEmpty()) {
            return Result.REJECTED;
        }

        // Pieces are moved by one shared dy, so working on their combined box keeps the layout
        // rigid.
        BoundingBox box = StructurePiece.createBoundingBox(pieces.stream());
        IslandEnvelope.WorldSampler envelope = IslandEnvelope.forWorld(randomState);
        if (!isBuriedStructure(structure)) {
            return hasSurfaceSupport(box, envelope) ? Result.KEPT : Result.REJECTED;
        }

        BuriedFit originalFit = evaluateBuriedFit(box, envelope);
        if (originalFit.accepted()) {
            return Result.KEPT;
        }

        // Integer.MIN_VALUE is the sentinel for no vertical position being accepted.
        int targetMinY = findBestBuriedMinY(box, envelope);
        if (targetMinY == Integer.MIN_VALUE) {
            return Result.REJECTED;
        }
        int dy = targetMinY - box.minY();
        if (dy == 0) {
            return Result.KEPT;
        }

        for (StructurePiece piece : pieces) {
            piece.move(0, dy, 0);
        }
        return Result.RELOCATED;
    }

    /**
     * Anything placed in another step with another terrain adaptation takes the surface path.
     */
    public static boolean isBuriedStructure(Structure structure) {
        GenerationStep.Decoration step = structure.step();
        TerrainAdjustment adaptation = structure.terrainAdaptation();
        return step == GenerationStep.Decoration.UNDERGROUND_STRUCTURES
                || step == GenerationStep.Decoration.STRONGHOLDS
                || adaptation == TerrainAdjustment.BURY
                || adaptation == TerrainAdjustment.ENCAPSULATE;
    }

    /**
     * Every integer bottom Y in the candidate range is evaluated in full. Positions whose margins
     * fall outside the terrain bounds are still rejected inside evaluateBuriedFit.
     */
    private static int findBestBuriedMinY(BoundingBox originalBox, IslandEnvelope.WorldSampler envelope) {
        int height = originalBox.maxY() - originalBox.minY() + 1;
        int minCandidate = LannoRix.TERRAIN_MIN_Y - BURIED_MARGIN;
        // Example: a box 10 blocks tall can start no higher than MAX_Y_EXCLUSIVE - 3 - 10.
        int maxCandidate = LannoRix.MAX_Y_EXCLUSIVE - BURIED_MARGIN - height;
        if (minCandidate > maxCandidate) {
            return Integer.MIN_VALUE;
        }

        int originalMinY = originalBox.minY();
        int bestMinY = Integer.MIN_VALUE;
        double bestScore = Double.NEGATIVE_INFINITY;
        int bestDistance = Integer.MAX_VALUE;

        // Highest score wins; ties prefer the smallest shift, then the higher position.
        for (int candidateMinY = minCandidate; candidateMinY <= maxCandidate; candidateMinY++) {
            int dy = candidateMinY - originalMinY;
            BuriedFit fit = evaluateBuriedFit(originalBox, dy, envelope);
            if (!fit.accepted()) {
                continue;
            }
            int distance = Math.abs(dy);
            // Scores within 1e-9 count as equal. Because the loop climbs upward, a later candidate
            // with the same score and distance is always the higher one. For example, with equal
            // scores at dy -5 and +5, the +5 position wins.
            if (fit.score() > bestScore + 1.0E-9
                    || Math.abs(fit.score() - bestScore) <= 1.0E-9 && distance < bestDistance
                    || Math.abs(fit.score() - bestScore) <= 1.0E-9 && distance == bestDistance && candidateMinY > bestMinY) {
                bestScore = fit.score();
                bestDistance = distance;
                bestMinY = candidateMinY;
            }
        }
        return bestMinY;
    }

    private static BuriedFit evaluateBuriedFit(BoundingBox box, IslandEnvelope.WorldSampler envelope) {
        return evaluateBuriedFit(box, 0, envelope);
    }

    private static BuriedFit evaluateBuriedFit(BoundingBox box, int dy, IslandEnvelope.WorldSampler envelope) {
        // Only Y is shifted; X and Z sampling use the unmoved box.
        int minY = box.minY() + dy;
        int maxY = box.maxY() + dy;
        if (minY - BURIED_MARGIN < LannoRix.TERRAIN_MIN_Y
                || maxY + BURIED_MARGIN >= LannoRix.MAX_Y_EXCLUSIVE) {
            return BuriedFit.REJECTED;
        }

        int totalPoints = 0;
        int coveredPoints = 0;
        int sampledColumns = 0;
        int coveredColumns = 0;
        for (int gx = 0; gx < GRID; gx++) {
            int x = lerpInclusive(box.minX(), box.maxX(), gx, GRID);
            for (int gz = 0; gz < GRID; gz++) {
                int z = lerpInclusive(box.minZ(), box.maxZ(), gz, GRID);
                sampledColumns++;
                int verticalCovered = 0;
                for (int gy = 0; gy < VERTICAL_SAMPLES; gy++) {
                    int y = lerpInclusive(minY, maxY, gy, VERTICAL_SAMPLES);
                    totalPoints++;
                    if (envelope.allowsTerrain(x, y, z)) {
                        verticalCovered++;
                        coveredPoints++;
                    }
                }
                double verticalCoverage = (double) verticalCovered / VERTICAL_SAMPLES;
                if (verticalCoverage >= BURIED_COLUMN_MIN_VERTICAL_COVERAGE) {
                    coveredColumns++;
                }
            }
        }

        // The center is the floored midpoint; for minX 0 and maxX 9 it is 4.
        int centerX = box.minX() + (box.maxX() - box.minX()) / 2;
        int centerZ = box.minZ() + (box.maxZ() - box.minZ()) / 2;
        int centerCovered = 0;
        for (int gy = 0; gy < VERTICAL_SAMPLES; gy++) {
            int y = lerpInclusive(minY, maxY, gy, VERTICAL_SAMPLES);
            if (envelope.allowsTerrain(centerX, y, centerZ)) {
                centerCovered++;
            }
        }
        // Requiring the envelope just beyond both ends of the center column means the chosen
        // height has terrain above and below the structure.
        boolean centerMargins = envelope.allowsTerrain(centerX, minY - BURIED_MARGIN, centerZ)
                && envelope.allowsTerrain(centerX, maxY + BURIED_MARGIN, centerZ);

        double pointCoverage = totalPoints == 0 ? 0.0 : (double) coveredPoints / totalPoints;
        double columnCoverage = sampledColumns == 0 ? 0.0 : (double) coveredColumns / sampledColumns;
        double centerCoverage = (double) centerCovered / VERTICAL_SAMPLES;
        int supportedInteriorAnchors = 0;
        // Grid indices 2 and 4 of 7 fall at one third and two thirds of the span. For X from 0 to
        // 30 they give 10 and 20, and the four X/Z pairs form the interior anchors.
        int[] anchorXs = {lerpInclusive(box.minX(), box.maxX(), 2, GRID), lerpInclusive(box.minX(), box.maxX(), 4, GRID)};
        int[] anchorZs = {lerpInclusive(box.minZ(), box.maxZ(), 2, GRID), lerpInclusive(box.minZ(), box.maxZ(), 4, GRID)};
        for (int x : anchorXs) {
            for (int z : anchorZs) {
                int anchorCovered = 0;
                for (int gy = 0; gy < VERTICAL_SAMPLES; gy++) {
                    int y = lerpInclusive(minY, maxY, gy, VERTICAL_SAMPLES);
                    if (envelope.allowsTerrain(x, y, z)) {
                        anchorCovered++;
                    }
                }
                if ((double) anchorCovered / VERTICAL_SAMPLES >= BURIED_COLUMN_MIN_VERTICAL_COVERAGE) {
                    supportedInteriorAnchors++;
                }
            }
        }
        // All five conditions must hold. The score below only ranks positions that are accepted.
        boolean accepted = pointCoverage >= BURIED_REQUIRED_POINT_COVERAGE
                && columnCoverage >= BURIED_REQUIRED_COLUMN_COVERAGE
                && centerCoverage >= BURIED_CENTER_MIN_VERTICAL_COVERAGE
                && supportedInteriorAnchors >= BURIED_REQUIRED_INTERIOR_ANCHORS
                && centerMargins;
        double anchorCoverage = supportedInteriorAnchors / 4.0;
        // The weights sum to 1.0, so with every coverage in [0, 1] the score is too.
        double score = pointCoverage * 0.50
                + columnCoverage * 0.20
                + centerCoverage * 0.15
                + anchorCoverage * 0.15;
        return new BuriedFit(accepted, score);
    }

    private static boolean hasSurfaceSupport(BoundingBox box, IslandEnvelope.WorldSampler envelope) {
        // The scan window is clamped to the terrain range. It is empty, and the structure
        // rejected, when the box bottom lies far enough outside that range.
        int scanMinY = Math.max(LannoRix.TERRAIN_MIN_Y, box.minY() - SURFACE_BELOW_TOLERANCE);
        int scanMaxY = Math.min(LannoRix.MAX_Y_EXCLUSIVE - 1,
                box.minY() + SURFACE_ABOVE_TOLERANCE);
        if (scanMinY > scanMaxY) {
            return false;
        }

        int contacts = 0;
        int samples = 0;
        for (int gx = 0; gx < GRID; gx++) {
            int x = lerpInclusive(box.minX(), box.maxX(), gx, GRID);
            for (int gz = 0; gz < GRID; gz++) {
                int z = lerpInclusive(box.minZ(), box.maxZ(), gz, GRID);
                samples++;
                if (columnHasEnvelope(envelope, x, z, scanMinY, scanMaxY)) {
                    contacts++;
                }
            }
        }

        if (samples == 0 || contacts < Math.ceil(samples * SURFACE_REQUIRED_CONTACT_FRACTION)) {
            return false;
        }

        int centerX = box.minX() + (box.maxX() - box.minX()) / 2;
        int centerZ = box.minZ() + (box.maxZ() - box.minZ()) / 2;
        // Beyond the 13-column quota, the center column itself must also make contact.
        return columnHasEnvelope(envelope, centerX, centerZ, scanMinY, scanMaxY);
    }

    private static boolean columnHasEnvelope(IslandEnvelope.WorldSampler envelope, int x, int z, int minY, int maxY) {
        for (int y = minY; y <= maxY; y++) {
            if (envelope.allowsTerrain(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns evenly spaced integers including both ends, with truncating division. For min 10,
     * max 20 and count 5 it gives 10, 12, 15, 17, 20. The span is computed as a long so span *
     * index cannot overflow. A flat box returns the same point for every index, and repeats are
     * counted as separate samples.
     */
    private static int lerpInclusive(int min, int max, int index, int count) {
        if (count <= 1 || min == max) {
            return min;
        }
        long span = (long) max - min;
        return min + (int) (span * index / (count - 1));
    }

    private record BuriedFit(boolean accepted, double score) {
        /**
         * The negative-infinity score keeps a rejected fit below any accepted one.
         */
        private static final BuriedFit REJECTED = new BuriedFit(false, Double.NEGATIVE_INFINITY);
    }
}
