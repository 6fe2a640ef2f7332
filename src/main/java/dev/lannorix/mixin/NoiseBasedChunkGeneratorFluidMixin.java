/*
 * When a NoiseBasedChunkGenerator is built with overworld settings, its global fluid picker is
 * replaced so that every position reports air as the fluid, with the fluid level at
 * Integer.MIN_VALUE. Generators built with any other settings keep their original picker.
 */
package dev.lannorix.mixin;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorFluidMixin {
    @Shadow
    @Final
    @Mutable
    private Supplier<Aquifer.FluidPicker> globalFluidPicker;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void lannoRix$forceDryOverworldVoid(BiomeSource biomeSource,
            Holder<NoiseGeneratorSettings> settings, CallbackInfo ci) {
        if (!settings.is(NoiseGeneratorSettings.OVERWORLD)) {
            return;
        }

        // The lambda ignores its coordinates, so one status applies everywhere, and
        // Integer.MIN_VALUE puts the fluid level below every Y.
        Aquifer.FluidPicker airOnly = (x, y, z) -> new Aquifer.FluidStatus(Integer.MIN_VALUE,
                Blocks.AIR.defaultBlockState());
        // Memoize wraps the picker so the field keeps its Supplier type, and @Mutable allows this
        // assignment to the final field.
        this.globalFluidPicker = Suppliers.memoize(() -> airOnly);
    }
}
