// Stand-in for the game's CarverConfiguration: how often and where a carver carves, and its lava level.
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.world.level.levelgen.VerticalAnchor;

public class CarverConfiguration {
    public final float probability;
    public final VerticalAnchor minY;
    public final VerticalAnchor maxY;
    public final VerticalAnchor lavaLevel;

    public CarverConfiguration(float probability, VerticalAnchor minY, VerticalAnchor maxY, VerticalAnchor lavaLevel) {
        this.probability = probability;
        this.minY = minY;
        this.maxY = maxY;
        this.lavaLevel = lavaLevel;
    }
}
