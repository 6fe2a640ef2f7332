// Stand-in for the game's StructureTemplateManager (the plain structures use no templates).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
