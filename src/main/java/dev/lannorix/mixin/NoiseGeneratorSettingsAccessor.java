/*
 * Provides setters for five final fields of NoiseGeneratorSettings: default fluid, sea level,
 * aquifer flag, surface rule and noise router. @Mutable removes final so other code can rewrite a
 * settings object in place, and every holder of that same instance sees the change.
 */
package dev.lannorix.mixin;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(NoiseGeneratorSettings.class)
public interface NoiseGeneratorSettingsAccessor {
    @Accessor(value = "defaultFluid")
    @Mutable
    void lannoRix$setDefaultFluid(BlockState defaultFluid);

    @Accessor(value = "seaLevel")
    @Mutable
    void lannoRix$setSeaLevel(int seaLevel);

    @Accessor(value = "aquifersEnabled")
    @Mutable
    void lannoRix$setAquifersEnabled(boolean aquifersEnabled);

    @Accessor(value = "surfaceRule")
    @Mutable
    void lannoRix$setSurfaceRule(SurfaceRules.RuleSource surfaceRule);

    @Accessor(value = "noiseRouter")
    @Mutable
    void lannoRix$setNoiseRouter(NoiseRouter noiseRouter);
}
