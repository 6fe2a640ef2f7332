// Stand-in for the game's BiomeGenerationSettings: placed features per decoration step.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** features: one set per GenerationStep.Decoration, indexed by its ordinal. */
public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
}
