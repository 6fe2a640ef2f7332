// Stand-in for the game's built-in worldgen data: the overworld's dimension type, noise settings and a few biomes.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.BoxStructure;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.neoforge.common.Tags;

public final class BuiltinWorldgen {
    public static final ResourceKey<Biome> PLAINS = biome("plains");
    public static final ResourceKey<Biome> FOREST = biome("forest");
    public static final ResourceKey<Biome> DESERT = biome("desert");
    public static final ResourceKey<Biome> BADLANDS = biome("badlands");
    public static final ResourceKey<Biome> BEACH = biome("beach");
    public static final ResourceKey<Biome> OCEAN = biome("ocean");
    public static final ResourceKey<Biome> DEEP_OCEAN = biome("deep_ocean");

    private BuiltinWorldgen() {
    }

    /** Registers the overworld's dimension type, climate noises, noise settings, biomes and structures. */
    public static void bootstrap(RegistryAccess registries) {
        registries.registryOrThrow(Registries.DIMENSION_TYPE).register(ResourceLocation.parse("overworld"), new DimensionType(-64, 384, 384));
        Registry<NormalNoise.NoiseParameters> noises = registries.registryOrThrow(Registries.NOISE);
        for (String name : List.of("temperature", "vegetation", "continentalness", "erosion", "ridge", "terrain")) {
            // All six noises share one first octave and amplitude list here, whereas the game
            // gives each climate noise its own parameters.
            noises.register(ResourceLocation.parse(name), new NormalNoise.NoiseParameters(-7, List.of(1.0, 1.0, 1.0)));
        }
        registries.registryOrThrow(Registries.NOISE_SETTINGS).register(NoiseGeneratorSettings.OVERWORLD.location(), overworldSettings(registries));
        Registry<Biome> biomes = registries.registryOrThrow(Registries.BIOME);
        for (ResourceKey<Biome> key : List.of(PLAINS, FOREST, DESERT, BADLANDS, BEACH, OCEAN, DEEP_OCEAN)) {
            // Each biome carries only generation settings here, whereas the game's Biome also
            // holds climate, special effects and mob spawn settings.
            Holder.Reference<Biome> holder = biomes.register(key.location(), new Biome(new BiomeGenerationSettings(features(registries, key))));
            holder.addTag(BiomeTags.IS_OVERWORLD);
            tag(holder, key == OCEAN || key == DEEP_OCEAN, BiomeTags.IS_OCEAN);
            tag(holder, key == DESERT, Tags.Biomes.IS_DESERT);
            tag(holder, key == BADLANDS, Tags.Biomes.IS_BADLANDS);
            tag(holder, key == BEACH, Tags.Biomes.IS_BEACH);
        }
        Registry<Structure> structures = registries.registryOrThrow(Registries.STRUCTURE);
        structures.register(ResourceLocation.parse("ruin"), new BoxStructure(GenerationStep.Decoration.SURFACE_STRUCTURES,
                TerrainAdjustment.NONE, 4, 1, Blocks.COBBLESTONE.defaultBlockState()));
        structures.register(ResourceLocation.parse("stronghold"), new BoxStructure(GenerationStep.Decoration.STRONGHOLDS,
                TerrainAdjustment.BURY, 8, 3, Blocks.STONE_BRICKS.defaultBlockState()));
    }

    /**
     * A fresh copy of the game's overworld noise settings: Y -64..320 in 4x8x4 cells, stone over
     * water at sea level 63, a router whose climate channels and terrain are noises.
     */
    public static NoiseGeneratorSettings overworldSettings(RegistryAccess registries) {
        DensityFunction zero = DensityFunctions.constant(0.0);
        DensityFunction terrain = DensityFunctions.add(DensityFunctions.yClampedGradient(-64, 192, 1.5, -1.5), noise(registries, "terrain", 1.0, 1.0));
        // The aquifer, lava and ore-vein channels are constant zero and depth is a plain Y
        // gradient. Initial and final density are the same function with no caves. The game's
        // overworld router derives all of these from noises and splines.
        NoiseRouter router = new NoiseRouter(zero, zero, zero, zero,
                noise(registries, "temperature", 0.25, 0.0), noise(registries, "vegetation", 0.25, 0.0),
                noise(registries, "continentalness", 0.25, 0.0), noise(registries, "erosion", 0.25, 0.0),
                DensityFunctions.yClampedGradient(-64, 320, 1.5, -1.5), noise(registries, "ridge", 0.25, 0.0),
                terrain, terrain, zero, zero, zero);
        return new NoiseGeneratorSettings(new NoiseSettings(-64, 384, 1, 2), Blocks.STONE.defaultBlockState(),
                Blocks.WATER.defaultBlockState(), router, overworldSurfaceRule(), 63, false, true, true, false);
    }

    /** The overworld's biomes, each at its climate point; oceans where continentalness is low. */
    public static MultiNoiseBiomeSource overworldBiomeSource(RegistryAccess registries) {
        Registry<Biome> biomes = registries.registryOrThrow(Registries.BIOME);
        List<MultiNoiseBiomeSource.Entry> entries = new ArrayList<>();
        entries.add(entry(biomes, DEEP_OCEAN, 0.0F, 0.0F, -0.6F, 0.0F));
        entries.add(entry(biomes, OCEAN, 0.0F, 0.0F, -0.3F, 0.0F));
        entries.add(entry(biomes, BEACH, 0.1F, 0.0F, -0.15F, 0.0F));
        entries.add(entry(biomes, PLAINS, 0.0F, -0.2F, 0.1F, 0.0F));
        entries.add(entry(biomes, FOREST, 0.0F, 0.3F, 0.1F, 0.0F));
        entries.add(entry(biomes, DESERT, 0.4F, -0.4F, 0.25F, 0.0F));
        entries.add(entry(biomes, BADLANDS, 0.4F, -0.1F, 0.3F, 0.3F));
        return new MultiNoiseBiomeSource(entries, Optional.of(MultiNoiseBiomeSourceParameterLists.OVERWORLD));
    }

    /** The top block and three below it, on each column's highest surface: sand in deserts and beaches, red sand in badlands, else grass over dirt. */
    private static SurfaceRules.RuleSource overworldSurfaceRule() {
        SurfaceRules.RuleSource sand = SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(0), SurfaceRules.state(Blocks.SAND.defaultBlockState())),
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(3), SurfaceRules.state(Blocks.SANDSTONE.defaultBlockState())));
        // The game's overworld surface rule also places bedrock, deepslate, snow, underwater
        // gravel and many more biome cases, whereas this covers only these blocks.
        return SurfaceRules.ifTrue(SurfaceRules.onHighestSurface(), SurfaceRules.sequence(
                SurfaceRules.ifTrue(SurfaceRules.isBiome(Set.of(DESERT, BEACH)), sand),
                SurfaceRules.ifTrue(SurfaceRules.isBiome(Set.of(BADLANDS)),
                        SurfaceRules.ifTrue(SurfaceRules.stoneDepth(3), SurfaceRules.state(Blocks.RED_SAND.defaultBlockState()))),
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(0), SurfaceRules.state(Blocks.GRASS_BLOCK.defaultBlockState())),
                SurfaceRules.ifTrue(SurfaceRules.stoneDepth(3), SurfaceRules.state(Blocks.DIRT.defaultBlockState()))));
    }

    /**
     * The placed features of a biome, one set per decoration step: grass and flowers in the plains,
     * trees and boulders in the forest, lava lakes in the desert.
     */
    private static List<HolderSet<PlacedFeature>> features(RegistryAccess registries, ResourceKey<Biome> biome) {
        Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> steps = new EnumMap<>(GenerationStep.Decoration.class);
        if (biome == PLAINS || biome == FOREST) {
            steps.put(GenerationStep.Decoration.VEGETAL_DECORATION, new ArrayList<>(List.of(
                    placed(registries, "patch_grass", Feature.SIMPLE_BLOCK, Blocks.SHORT_GRASS, biome == PLAINS ? 6 : 2),
                    placed(registries, "flower", Feature.SIMPLE_BLOCK, Blocks.DANDELION, 1))));
        }
        if (biome == FOREST) {
            steps.get(GenerationStep.Decoration.VEGETAL_DECORATION).add(placed(registries, "tree", Feature.TREE, Blocks.OAK_LEAVES, 2));
            steps.put(GenerationStep.Decoration.LOCAL_MODIFICATIONS, List.of(placed(registries, "boulder", Feature.BOULDER, Blocks.COBBLESTONE, 1)));
        }
        if (biome == DESERT) {
            steps.put(GenerationStep.Decoration.LAKES, List.of(placed(registries, "lake_lava", Feature.LAKE, Blocks.LAVA, 1)));
        }
        List<HolderSet<PlacedFeature>> sets = new ArrayList<>();
        for (GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            sets.add(HolderSet.direct(steps.getOrDefault(step, List.of())));
        }
        return sets;
    }

    /** The placed feature of that name, registered once and shared by the biomes that list it. */
    private static Holder<PlacedFeature> placed(RegistryAccess registries, String name, Feature<BlockState> feature, Block block, int count) {
        Registry<PlacedFeature> placed = registries.registryOrThrow(Registries.PLACED_FEATURE);
        return placed.getHolder(ResourceLocation.parse(name)).map(holder -> (Holder<PlacedFeature>) holder).orElseGet(() -> placed.register(
                ResourceLocation.parse(name), new PlacedFeature(Holder.direct(new ConfiguredFeature<>(feature, block.defaultBlockState())), count)));
    }

    private static DensityFunction noise(RegistryAccess registries, String name, double xzScale, double yScale) {
        return DensityFunctions.noise(registries.registryOrThrow(Registries.NOISE).getOrCreateHolder(ResourceLocation.parse(name)), xzScale, yScale);
    }

    private static MultiNoiseBiomeSource.Entry entry(Registry<Biome> biomes, ResourceKey<Biome> key, float temperature,
            float humidity, float continentalness, float erosion) {
        // Each biome sits at one quantized point with depth and weirdness 0, whereas the game's
        // overworld gives each biome parameter ranges on all six axes.
        return new MultiNoiseBiomeSource.Entry(new Climate.TargetPoint(Climate.quantizeCoord(temperature),
                Climate.quantizeCoord(humidity), Climate.quantizeCoord(continentalness), Climate.quantizeCoord(erosion), 0L, 0L),
                biomes.getHolderOrThrow(key));
    }

    private static void tag(Holder.Reference<Biome> holder, boolean condition, TagKey<Biome> tag) {
        if (condition) {
            holder.addTag(tag);
        }
    }

    private static ResourceKey<Biome> biome(String name) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.parse(name));
    }
}
