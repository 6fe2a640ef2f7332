/*
 * Provides setters for the final minY, height and horizontal and vertical noise size fields of
 * NoiseSettings. @Mutable removes final so other code can reshape an existing settings object's
 * vertical range and noise cell size.
 */
package dev.lannorix.mixin;

import net.minecraft.world.level.levelgen.NoiseSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(NoiseSettings.class)
public interface NoiseSettingsAccessor {
    @Accessor(value = "minY")
    @Mutable
    void lannoRix$setMinY(int minY);

    @Accessor(value = "height")
    @Mutable
    void lannoRix$setHeight(int height);

    @Accessor(value = "noiseSizeHorizontal")
    @Mutable
    void lannoRix$setNoiseSizeHorizontal(int noiseSizeHorizontal);

    @Accessor(value = "noiseSizeVertical")
    @Mutable
    void lannoRix$setNoiseSizeVertical(int noiseSizeVertical);
}
