// Stand-in for the game's StructurePiece: a box of a structure that places its blocks during decoration.
package net.minecraft.world.level.levelgen.structure;

import java.util.stream.Stream;

import net.minecraft.world.level.WorldGenLevel;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;

    protected StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void move(int dx, int dy, int dz) {
        boundingBox = boundingBox.moved(dx, dy, dz);
    }

    public static BoundingBox createBoundingBox(Stream<StructurePiece> pieces) {
        return pieces.map(StructurePiece::getBoundingBox).reduce(BoundingBox::encapsulating)
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }

    /** Places the part of this piece that lies inside the chunk being decorated. */
    public abstract void postProcess(WorldGenLevel level, int chunkMinX, int chunkMinZ);
}
