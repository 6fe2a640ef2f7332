// Stand-in for the game's DimensionType: the build range of a dimension.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record DimensionType(int minY, int height, int logicalHeight) {
    /** A registered dimension type, by id. */
    public static final Codec<Holder<DimensionType>> CODEC = (registries, json) -> registries
            .registryOrThrow(Registries.DIMENSION_TYPE)
            .getHolderOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.parse(json.getAsString())));
}
