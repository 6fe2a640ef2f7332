// Stand-in for the game's StructureStart: the pieces of one structure, started in one chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private BoundingBox cachedBoundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    /** The box around all pieces, computed once and cached. */
    public BoundingBox getBoundingBox() {
        if (cachedBoundingBox == null) {
            // The box is only the union of the piece boxes; the game's StructureStart also passes
            // that union through the structure's adjustBoundingBox before caching it.
            cachedBoundingBox = StructurePiece.createBoundingBox(pieces.stream());
        }
        return cachedBoundingBox;
    }
}
