// Stand-in for the game's structures: a plain one that starts in one seeded chunk of each region of
// spacing x spacing chunks, as a row of hollow 5x5x5 box pieces, on the surface or buried.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class BoxStructure extends Structure {
    private final int spacing;
    private final int pieces;
    private final BlockState block;

    public BoxStructure(GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation, int spacing, int pieces, BlockState block) {
        super(step, terrainAdaptation);
        this.spacing = spacing;
        this.pieces = pieces;
        this.block = block;
    }

    /**
     * A surface start stands on the generator's base height; a buried one lies at a random Y from
     * -40 to 39. Starts whose box would pass the top of the level are not made.
     */
    @Override
    protected StructureStart findStart(ChunkGenerator generator, RandomState randomState, long seed, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor) {
        int regionX = Math.floorDiv(chunkPos.x, spacing);
        int regionZ = Math.floorDiv(chunkPos.z, spacing);
        Random random = new Random(seed ^ ChunkPos.asLong(regionX, regionZ) * 0x9E3779B97F4A7C15L ^ spacing);
        if (chunkPos.x != regionX * spacing + random.nextInt(spacing) || chunkPos.z != regionZ * spacing + random.nextInt(spacing)) {
            return StructureStart.INVALID_START;
        }
        int x = chunkPos.getMinBlockX() + 1;
        int z = chunkPos.getMinBlockZ() + 1 + random.nextInt(10);
        int y = terrainAdaptation() == TerrainAdjustment.NONE
                ? generator.getBaseHeight(x + 2, z + 2, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState)
                : -40 + random.nextInt(80);
        List<StructurePiece> list = new ArrayList<>();
        for (int i = 0; i < pieces; i++) {
            list.add(new Piece(new BoundingBox(x + 5 * i, y, z, x + 5 * i + 4, y + 4, z + 4), block));
        }
        StructureStart start = new StructureStart(this, chunkPos, list);
        return start.getBoundingBox().maxY() < heightAccessor.getMinBuildHeight() + heightAccessor.getHeight() ? start : StructureStart.INVALID_START;
    }

    /** A hollow box: walls, floor and roof of the block, air inside. */
    public static class Piece extends StructurePiece {
        private final BlockState block;

        public Piece(BoundingBox box, BlockState block) {
            super(box);
            this.block = block;
        }

        @Override
        public void postProcess(WorldGenLevel level, int chunkMinX, int chunkMinZ) {
            BoundingBox box = getBoundingBox();
            for (int x = Math.max(box.minX(), chunkMinX); x <= Math.min(box.maxX(), chunkMinX + 15); x++) {
                for (int z = Math.max(box.minZ(), chunkMinZ); z <= Math.min(box.maxZ(), chunkMinZ + 15); z++) {
                    for (int y = box.minY(); y <= box.maxY(); y++) {
                        boolean wall = x == box.minX() || x == box.maxX() || y == box.minY() || y == box.maxY() || z == box.minZ() || z == box.maxZ();
                        level.setBlock(new BlockPos(x, y, z), wall ? block : Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
    }
}
