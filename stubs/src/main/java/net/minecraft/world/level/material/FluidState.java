// Stand-in for the game's FluidState: empty, or a fluid by name.
package net.minecraft.world.level.material;

public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("empty");

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
