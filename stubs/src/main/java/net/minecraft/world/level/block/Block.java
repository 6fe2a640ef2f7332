// Stand-in for the game's Block: one state per block, air and fluid flags, block tags.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final BlockState defaultState;
    private final Set<TagKey<Block>> tags;

    public Block(boolean air, FluidState fluid, Set<TagKey<Block>> tags) {
        this.tags = tags;
        this.defaultState = new BlockState(this, air, fluid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }
}
