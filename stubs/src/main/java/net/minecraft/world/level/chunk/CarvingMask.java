// Stand-in for the game's CarvingMask: which positions of a chunk a carver has already carved.
package net.minecraft.world.level.chunk;

import java.util.BitSet;

public class CarvingMask {
    private final int minY;
    private final BitSet mask;

    public CarvingMask(int height, int minY) {
        this.minY = minY;
        this.mask = new BitSet(256 * height);
    }

    public void set(int localX, int y, int localZ) {
        mask.set(localX & 15 | (localZ & 15) << 4 | (y - minY) << 8);
    }

    public boolean get(int localX, int y, int localZ) {
        return mask.get(localX & 15 | (localZ & 15) << 4 | (y - minY) << 8);
    }
}
