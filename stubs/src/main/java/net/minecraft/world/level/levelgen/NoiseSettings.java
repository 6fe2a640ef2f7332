// Stand-in for the game's NoiseSettings: the noise range and cell sizes (cells are size * 4 blocks).
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
}
