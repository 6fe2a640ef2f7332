// Stand-in for the game's biome parameter presets (key type only).
package net.minecraft.world.level.biome;

public final class MultiNoiseBiomeSourceParameterList {
    private MultiNoiseBiomeSourceParameterList() {
    }
}
