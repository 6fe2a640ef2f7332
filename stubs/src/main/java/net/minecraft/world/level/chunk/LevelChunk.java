// Stand-in for the game's LevelChunk: a fully generated chunk of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(ChunkPos pos, LevelHeightAccessor level) {
        super(pos, level);
    }
}
