/*
 * Provides setters for the final minY, height and logicalHeight fields of DimensionType, with
 * @Mutable removing final so other code can rewrite a dimension's vertical bounds in place.
 */
package dev.lannorix.mixin;

import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(DimensionType.class)
public interface DimensionTypeAccessor {
    @Accessor(value = "minY")
    @Mutable
    void lannoRix$setMinY(int value);

    @Accessor(value = "height")
    @Mutable
    void lannoRix$setHeight(int value);

    @Accessor(value = "logicalHeight")
    @Mutable
    void lannoRix$setLogicalHeight(int value);
}
