/*
 * Declares the mod's common TOML config. A static initializer builds the spec by passing a builder
 * into the Common constructor, which defines every key in four sections. LannoRix hands SPEC to
 * the mod container, while code such as the status command reads values through COMMON. Every key
 * is flagged as needing a world restart.
 */
package dev.lannorix;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class LannoRixConfig {
    public static final Common COMMON;
    public static final ModConfigSpec SPEC;

    static {
        // configure calls Common::new with the builder, lets the constructor define every key, and
        // then builds the spec. The pair's left is that Common instance and its right is the
        // finished spec, so COMMON and SPEC describe the same keys.
        Pair<Common, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Static holder only; it is never instantiated.
     */
    private LannoRixConfig() {
    }

    /**
     * Each field is a handle bound to one key, read with get() by its users, for example
     * reportStatus in the command class.
     */
    public static final class Common {
        public final ModConfigSpec.BooleanValue underreachEnabled;
        public final ModConfigSpec.DoubleValue underreachIntensity;
        public final ModConfigSpec.BooleanValue safeSpawnEnabled;
        public final ModConfigSpec.IntValue safeSpawnSearchRadius;
        public final ModConfigSpec.BooleanValue structureVoidGuardEnabled;
        public final ModConfigSpec.BooleanValue lavaCurtainCleanupEnabled;
        public final ModConfigSpec.BooleanValue secondarySurfaceRepairEnabled;
        public final ModConfigSpec.DoubleValue oceanBiomeRetention;
        public final ModConfigSpec.IntValue surfaceDetailPasses;
        public final ModConfigSpec.IntValue secondarySurfaceFeatureAttempts;

        private Common(ModConfigSpec.Builder builder) {
            // push opens a TOML section and the matching pop closes it. A missing pop would nest
            // the next section's keys inside this one and change their paths in existing files.
            // The resulting sections are underreach, spawn, compatibility and worldgen.
            builder.push("underreach");
            this.underreachEnabled = builder
                    .comment(
                            "Legacy compatibility key for the old Shattered Underreach terrain style.",
                            "As of 1.2.8 this value is retained so existing config files remain readable,",
                            "but it no longer changes macro terrain geometry. Terrain is locked to the",
                            "same deterministic density profile on every machine for a given seed.")
                    .worldRestart()
                    .define("enabled", false);

            // The range is 0.0..2.0 with a default of 1.0. The status command prints it to two
            // decimals.
            this.underreachIntensity = builder
                    .comment(
                            "Legacy Underreach intensity key retained for config compatibility.",
                            "As of 1.2.8 it is diagnostic only and does not alter terrain density.")
                    .worldRestart()
                    .defineInRange("intensity", 1.0, 0.0, 2.0);
            builder.pop();

            builder.push("spawn");
            this.safeSpawnEnabled = builder
                    .comment("Search for a broad, solid island when the Overworld chooses its initial spawn.")
                    .worldRestart()
                    .define("safe_spawn", true);

            // Bounded to 512..8192 blocks with a default of 3072. A stored value outside that
            // range fails the spec's range check.
            this.safeSpawnSearchRadius = builder
                    .comment("Maximum radius, in blocks, for the one-time safe-spawn search.")
                    .worldRestart()
                    .defineInRange("safe_spawn_search_radius", 3072, 512, 8192);
            builder.pop();

            builder.push("compatibility");
            // Keys are addressed by section plus name, for example
            // compatibility.structure_void_guard or spawn.safe_spawn_search_radius.
            this.structureVoidGuardEnabled = builder
                    .comment("Keep structures attached to Shattered Realm terrain. Buried structures may be relocated vertically into a compatible island at the same X/Z; unsupported starts are rejected.")
                    .worldRestart()
                    .define("structure_void_guard", true);

            this.lavaCurtainCleanupEnabled = builder
                    .comment("Remove large exposed lava curtains/sheets after biome decoration while preserving small cave lava.")
                    .worldRestart()
                    .define("lava_curtain_cleanup", true);

            this.secondarySurfaceRepairEnabled = builder
                    .comment("Repair raw-stone roofs on every exposed island using the active surface-biome rules/profiles, including low and stacked islands.")
                    .worldRestart()
                    .define("secondary_surface_repair", true);
            builder.pop();

            builder.push("worldgen");
            // Stored as a fraction in 0.0..1.0. The status command multiplies it by 100, so the
            // default 0.08 is shown as 8%.
            this.oceanBiomeRetention = builder
                    .comment(
                            "Fraction of normal ocean-biome selections that remain ocean biomes.",
                            "0.08 means roughly eight percent of ocean selections survive; the rest are retried",
                            "with more inland continentalness while preserving the rest of the climate point.",
                            "This affects newly generated chunks only.")
                    .worldRestart()
                    .defineInRange("ocean_biome_retention", 0.08, 0.0, 1.0);

            // The range is 0..12 here and 0..24 for the next key. The status command reports this
            // value as extra vegetation passes.
            this.surfaceDetailPasses = builder
                    .comment(
                            "Additional vegetation feature passes run after ordinary biome decoration.",
                            "The default 8 means vegetation gets roughly nine total placement attempts,",
                            "using the biome's own vanilla/modded PlacedFeatures and placement rules.",
                            "This affects newly generated chunks only.")
                    .worldRestart()
                    .defineInRange("surface_detail_passes", 8, 0, 12);

            this.secondarySurfaceFeatureAttempts = builder
                    .comment(
                            "Direct biome-owned vegetation attempts aimed at lower/stacked island roofs.",
                            "These bypass the single-height-per-column surface heightmap so lower islands",
                            "can receive trees, grass patches, flowers, and other vegetation from the",
                            "surface biome at the same X/Z. This affects newly generated chunks only.")
                    .worldRestart()
                    .defineInRange("secondary_surface_feature_attempts", 8, 0, 24);
            builder.pop();
        }
    }
}
