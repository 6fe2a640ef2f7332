// Stand-in for the game's BlockState (a block without properties).
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final boolean air;
    private final FluidState fluid;

    public BlockState(Block block, boolean air, FluidState fluid) {
        this.block = block;
        this.air = air;
        this.fluid = fluid;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return air;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /**
     * Uses the tag set fixed at Block construction; the game checks tags bound from loaded data.
     */
    public boolean is(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    public FluidState getFluidState() {
        return fluid;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}";
    }
}
