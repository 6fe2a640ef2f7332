/*
 * Exposes a setter for StructureStart's cachedBoundingBox, which StructureVoidGuardMixin sets to
 * null after a relocation.
 */
package dev.lannorix.mixin;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StructureStart.class)
public interface StructureStartAccessor {

    @Accessor("cachedBoundingBox")
    void lannoRix$setCachedBoundingBox(final BoundingBox boundingBox);
}
