/*
 * Lithostitched worldgen modifier that reshapes the overworld into a tall world with air instead
 * of seas. It is decoded from JSON into a dimension type holder and a noise settings holder. When
 * apply runs, it acts only if the noise settings holder is the overworld one. It then writes new
 * vertical bounds into the dimension type, reshapes the terrain noise, sets air as the default
 * fluid and puts an air band ahead of the surface rule. It does this by writing through accessor
 * interfaces, so the registered objects are changed in place rather than replaced. Finally it
 * resets the dimension type's registration info and logs the values used.
 */
package dev.lannorix.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.lannorix.LannoRix;
import dev.lannorix.mixin.DimensionTypeAccessor;
import dev.lannorix.mixin.NoiseGeneratorSettingsAccessor;
import dev.lannorix.mixin.NoiseSettingsAccessor;
import dev.worldgen.lithostitched.Lithostitched;
import dev.worldgen.lithostitched.api.predicate.LoadPredicate;
import dev.worldgen.lithostitched.api.worldgen.modifier.WorldgenModifier;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.VerticalAnchor;

public record LannoRixSettingsModifier(Optional<LoadPredicate> predicate, int priority,
        Holder<DimensionType> dimensionType, Holder<NoiseGeneratorSettings> noiseSettings) implements WorldgenModifier {
    /**
     * "predicate" is optional, priority uses Lithostitched's default priority field, and
     * "dimension_type" and "noise_settings" are required, each decoded as a registry holder.
     */
    public static final MapCodec<LannoRixSettingsModifier> CODEC = RecordCodecBuilder
            .mapCodec(instance -> instance
                    .group(LoadPredicate.CODEC.optionalFieldOf("predicate").forGetter(LannoRixSettingsModifier::predicate),
                            WorldgenModifier.PRIORITY_DEFAULT_CODEC.forGetter(LannoRixSettingsModifier::priority),
                            DimensionType.CODEC.fieldOf("dimension_type")
                                    .forGetter(LannoRixSettingsModifier::dimensionType),
                            NoiseGeneratorSettings.CODEC.fieldOf("noise_settings")
                                    .forGetter(LannoRixSettingsModifier::noiseSettings))
                    .apply(instance, LannoRixSettingsModifier::new));

    @Override
    public void apply(RegistryAccess registries) {
        // Any other noise settings return before anything is written, including the paired
        // dimension type, so a non-overworld entry leaves both holders untouched.
        if (!this.noiseSettings.is(NoiseGeneratorSettings.OVERWORLD)) {
            return;
        }

        // The cast through Object is the usual mixin accessor pattern: the accessor interface is
        // only added to DimensionType at runtime. Every holder of this dimension type sees the new
        // bounds.
        var dimension = (DimensionTypeAccessor) (Object) this.dimensionType.value();
        dimension.lannoRix$setMinY(LannoRix.MIN_Y);
        dimension.lannoRix$setHeight(LannoRix.HEIGHT);
        dimension.lannoRix$setLogicalHeight(LannoRix.HEIGHT);

        var settings = this.noiseSettings.value();
        var noise = (NoiseSettingsAccessor) (Object) settings.noiseSettings();
        noise.lannoRix$setMinY(LannoRix.TERRAIN_MIN_Y);
        noise.lannoRix$setHeight(LannoRix.TERRAIN_HEIGHT);
        // In vanilla noise settings the cell size is the noise size times four, so 1 and 2 give
        // 4-block-wide and 8-block-tall cells, as the log below reports.
        noise.lannoRix$setNoiseSizeHorizontal(1);
        noise.lannoRix$setNoiseSizeVertical(2);

        var mutableSettings = (NoiseGeneratorSettingsAccessor) (Object) settings;
        // With air as the default fluid and sea level at the world minimum, space below sea level
        // is left as air rather than filled with water.
        mutableSettings.lannoRix$setDefaultFluid(Blocks.AIR.defaultBlockState());
        mutableSettings.lannoRix$setSeaLevel(LannoRix.MIN_Y);
        mutableSettings.lannoRix$setAquifersEnabled(true);

        // Keeps the bottom band of the world as air ahead of the original surface rule.
        var voidFloor = SurfaceRules.ifTrue(
                SurfaceRules.verticalGradient(
                        LannoRix.MOD_ID + ":void_floor",
                        VerticalAnchor.aboveBottom(0),
                        VerticalAnchor.aboveBottom(8)),
                SurfaceRules.state(Blocks.AIR.defaultBlockState()));
        // A sequence rule returns the first inner rule that yields a state. Putting voidFloor
        // first means air is placed inside the gradient band, and the original rule only decides
        // blocks outside it.
        mutableSettings.lannoRix$setSurfaceRule(SurfaceRules.sequence(voidFloor, settings.surfaceRule()));

        // This is given the dimension type registry and the same holder whose value was changed
        // above.
        WorldgenModifier.resetRegistrationInfo(Lithostitched.registry(registries, Registries.DIMENSION_TYPE),
                this.dimensionType);

        // The noise and cell sizes in this message are literal text, so they must be edited by
        // hand if the values set above change.
        LannoRix.LOGGER.info(
                "Applied Shattered Realm Overworld settings during worldgen modifier phase: dimensionMinY={}, dimensionHeight={}, terrainMinY={}, terrainHeight={}, "
                        + "noiseSizeHorizontal=1, noiseSizeVertical=2, cellWidth=4, cellHeight=8, defaultFluid=air, seaLevel={}, aquifers=true.",
                LannoRix.MIN_Y,
                LannoRix.HEIGHT,
                LannoRix.TERRAIN_MIN_Y,
                LannoRix.TERRAIN_HEIGHT,
                LannoRix.MIN_Y);
    }

    @Override
    public MapCodec<LannoRixSettingsModifier> codec() {
        return CODEC;
    }
}
