// Stand-in for the game's block list: the blocks the mod and the stand-in world use.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FluidState;

public final class Blocks {
    public static final Block AIR = register("air", true, FluidState.EMPTY, Set.of());
    public static final Block CAVE_AIR = register("cave_air", true, FluidState.EMPTY, Set.of());
    /**
     * Tags are fixed at creation here, while the game loads them from data, and its
     * base_stone_overworld also holds granite, diorite, andesite and tuff.
     */
    public static final Block STONE = register("stone", false, FluidState.EMPTY, Set.of(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block DEEPSLATE = register("deepslate", false, FluidState.EMPTY, Set.of(BlockTags.BASE_STONE_OVERWORLD));
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block SAND = solid("sand");
    public static final Block RED_SAND = solid("red_sand");
    public static final Block SANDSTONE = solid("sandstone");
    public static final Block GRAVEL = solid("gravel");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block STONE_BRICKS = solid("stone_bricks");
    public static final Block OAK_LOG = solid("oak_log");
    public static final Block OAK_LEAVES = solid("oak_leaves");
    /**
     * Plants get the same plain block as solids here, while the game's plants have no collision.
     */
    public static final Block SHORT_GRASS = solid("short_grass");
    public static final Block DANDELION = solid("dandelion");
    public static final Block CORNFLOWER = solid("cornflower");
    public static final Block WATER = register("water", false, new FluidState("water"), Set.of());
    public static final Block LAVA = register("lava", false, new FluidState("lava"), Set.of());

    private Blocks() {
    }

    private static Block solid(String name) {
        return register(name, false, FluidState.EMPTY, Set.of());
    }

    private static Block register(String name, boolean air, FluidState fluid, Set<TagKey<Block>> tags) {
        Block block = new Block(air, fluid, tags);
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
        return block;
    }
}
