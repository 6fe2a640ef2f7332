// Stand-in for the game's StructureManager: the structure starts a chunk's generation can see.
package net.minecraft.world.level;

public class StructureManager {
}
