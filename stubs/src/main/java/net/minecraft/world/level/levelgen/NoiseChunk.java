// Stand-in for the game's NoiseChunk: a chunk's final density, sampled at cell corners and interpolated.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.Mth;

public class NoiseChunk {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int cellWidth;
    private final int cellHeight;
    private final double[][][] corners;

    /**
     * Samples finalDensity on the lattice of cells anchored at the noise min Y, covering blocks
     * [minX, minX + width) x [noise min Y, top) x [minZ, minZ + width).
     */
    public NoiseChunk(int minX, int minZ, int width, NoiseSettings settings, DensityFunction finalDensity) {
        this.minX = minX;
        this.minY = settings.minY();
        this.minZ = minZ;
        this.cellWidth = settings.noiseSizeHorizontal() * 4;
        this.cellHeight = settings.noiseSizeVertical() * 4;
        int cellsXZ = Math.max(1, (width + cellWidth - 1) / cellWidth);
        int cellsY = settings.height() / cellHeight;
        corners = new double[cellsXZ + 1][cellsY + 1][cellsXZ + 1];
        for (int i = 0; i <= cellsXZ; i++) {
            for (int j = 0; j <= cellsY; j++) {
                for (int k = 0; k <= cellsXZ; k++) {
                    corners[i][j][k] = finalDensity.compute(new DensityFunction.SinglePointContext(
                            minX + i * cellWidth, minY + j * cellHeight, minZ + k * cellWidth));
                }
            }
        }
    }

    public int minY() {
        return minY;
    }

    public int maxYExclusive() {
        return minY + (corners[0].length - 1) * cellHeight;
    }

    /** The trilinearly interpolated density at a block inside the sampled range. */
    public double density(int x, int y, int z) {
        int dx = x - minX;
        int dy = y - minY;
        int dz = z - minZ;
        int cx = dx / cellWidth;
        int cy = dy / cellHeight;
        int cz = dz / cellWidth;
        double fx = (dx % cellWidth) / (double) cellWidth;
        double fy = (dy % cellHeight) / (double) cellHeight;
        double fz = (dz % cellWidth) / (double) cellWidth;
        double x00 = Mth.lerp(fx, corners[cx][cy][cz], corners[cx + 1][cy][cz]);
        double x10 = Mth.lerp(fx, corners[cx][cy + 1][cz], corners[cx + 1][cy + 1][cz]);
        double x01 = Mth.lerp(fx, corners[cx][cy][cz + 1], corners[cx + 1][cy][cz + 1]);
        double x11 = Mth.lerp(fx, corners[cx][cy + 1][cz + 1], corners[cx + 1][cy + 1][cz + 1]);
        return Mth.lerp(fz, Mth.lerp(fy, x00, x10), Mth.lerp(fy, x01, x11));
    }
}
