// The mod started in the stand-in server with its default config: start, config, modifiers,
// commands, safe spawn and the density probe.
package dev.lannorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.lannorix.worldgen.DensityProbe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Every test shares one server started with the default config.
 */
class ServerStartTest {
    private static final long SEED = 12345L;
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(SEED, null);
    }

    @Test
    void modStartsWithItsConfigAndListeners() throws Exception {
        // The start message must be logged exactly once.
        assertEquals(1, TestServer.log("Shattered Realm 1.3.2 initialized.").size());
        String config = Files.readString(TestServer.configFile());
        assertTrue(config.contains("# Search for a broad, solid island when the Overworld chooses its initial spawn."), config);
        // The default config file is written with comments and default values.
        assertTrue(config.contains("safe_spawn = true") && config.contains("surface_detail_passes = 8"), config);
        assertTrue(server.runCommand("lannorix status").get(0).startsWith("Shattered Realm: profile=1.3.2-authority-v1"));
    }

    @Test
    void bothModifiersApplyInPriorityOrder() {
        ServerLevel level = server.overworld();
        // The level spans Y -128 to 511, which is 640 levels.
        assertEquals(-128, level.getMinBuildHeight());
        assertEquals(511, level.getMaxBuildHeight() - 1);
        NoiseGeneratorSettings settings = server.registryAccess().registryOrThrow(Registries.NOISE_SETTINGS)
                .getHolderOrThrow(NoiseGeneratorSettings.OVERWORLD).value();
        // Noise starts at -96 with height 608, so it covers -96 + 608 = 512 up to Y 511.
        assertEquals(-96, settings.noiseSettings().minY());
        assertEquals(608, settings.noiseSettings().height());
        // Sea level sits at the build bottom and the default fluid is air, so no sea fills the
        // space.
        assertEquals(-128, settings.seaLevel());
        assertTrue(settings.defaultFluid().isAir());
        List<String> lines = TestServer.log("LannoRix - ");
        int settingsLine = indexOf(lines, "Applied Shattered Realm Overworld settings during worldgen modifier phase");
        int authorityLine = indexOf(lines, "Shattered Realm terrain authority applied last");
        // The settings line must come before the terrain authority line. A line that is missing
        // gives -1 and fails.
        assertTrue(settingsLine >= 0 && authorityLine > settingsLine, lines.toString());
    }

    @Test
    void statusReportsTheLayoutAndConfig() {
        // The whole status output is compared exactly as one line.
        assertEquals(List.of("Shattered Realm: profile=1.3.2-authority-v1, Y=-128..511, terrain starts at Y=-96, legacy Underreach config=disabled"
                + " (intensity 1.00, geometry override ignored), ocean retention=8%, extra vegetation passes=8,"
                + " strongholds=256 @ distance 12, buried structures=vertical island fit"), server.runCommand("/lannorix status"));
    }

    @ParameterizedTest
    @CsvSource({"sparse, sparse / colossal, 0.8, 1.0", "dense, dense / archipelago, 0.0, 0.2"})
    void locateFindsAProvinceWhoseClickLeadsThere(String kind, String label, double minWeight, double maxWeight) {
        // The console position is saved so the finally block can restore it.
        Vec3 from = server.consolePosition();
        List<String> located = server.runCommand("lannorix locate " + kind);
        // Groups 1 and 2 are x and z, 3 is the click command, 4 is the distance in blocks and 5 is
        // the weight.
        Matcher match = Pattern.compile("Located " + label + " province at \\[(-?\\d+), ~, (-?\\d+)] \\{click: (/tp @s \\S+ ~ \\S+)}"
                + " \\((\\d+) blocks, morphology weight ([\\d.]+)\\)").matcher(located.get(0));
        assertTrue(match.matches(), located.toString());
        int x = Integer.parseInt(match.group(1));
        int z = Integer.parseInt(match.group(2));
        // The distance is the rounded straight-line distance from the floored console position.
        // From 0.5, 0.5 to [300, ~, 400] it is 500.
        assertEquals(Math.round(Math.hypot(x - Math.floor(from.x), z - Math.floor(from.z))), Long.parseLong(match.group(4)));
        double weight = Double.parseDouble(match.group(5));
        assertTrue(weight >= minWeight && weight <= maxWeight, located.get(0));
        try {
            // Running the click command must move the console to the located X, and region must
            // then report the same label there.
            server.runCommand(match.group(3));
            assertEquals(x, server.consolePosition().x);
            assertTrue(server.runCommand("lannorix region").get(0).startsWith("Current Shattered Realm morphology: " + label + " (weight "));
        } finally {
            // The position is restored even when an assertion fails, so later tests start from the
            // same place.
            server.runCommand("tp @s " + from.x + " ~ " + from.z);
        }
    }

    @Test
    void regionAndLocateRefuseALevelThatIsNotTheModifiedOverworld() {
        ServerLevel overworld = server.overworld();
        // The level uses a dimension type of -64 with height 384 but the overworld's own
        // generator. The commands must still refuse it.
        ServerLevel vanilla = new ServerLevel(server, Level.OVERWORLD, Holder.direct(new DimensionType(-64, 384, 384)),
                overworld.getChunkSource().getGenerator(), overworld.getChunkSource().randomState(), SEED);
        assertEquals(List.of("[failed] This dimension is not the Shattered Realm Overworld."), server.runCommand(vanilla, "lannorix region"));
        assertEquals(List.of("[failed] Shattered Realm region locating is only available in the modified Overworld."),
                server.runCommand(vanilla, "lannorix locate dense"));
    }

    @Test
    void locateReportsNotFoundWhereTheMorphologyNeverLeavesTransition() {
        // A copy of the noise registry is built, plus a regional_morphology entry with one octave
        // at amplitude 0.001. The test expects the morphology never to leave transition with this
        // entry.
        Registry<NormalNoise.NoiseParameters> noises = new Registry<>(Registries.NOISE);
        server.registryAccess().registryOrThrow(Registries.NOISE).holders().forEach(holder -> noises.register(holder.key().location(), holder.value()));
        noises.register(ResourceLocation.fromNamespaceAndPath("shattered_realm", "regional_morphology"), new NormalNoise.NoiseParameters(-11, List.of(0.001)));
        ServerLevel overworld = server.overworld();
        ServerLevel flat = new ServerLevel(server, Level.OVERWORLD, server.registryAccess().registryOrThrow(Registries.DIMENSION_TYPE)
                .getHolderOrThrow(net.minecraft.resources.ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.parse("overworld"))),
                overworld.getChunkSource().getGenerator(), RandomState.create(server.registryAccess().registryOrThrow(Registries.NOISE_SETTINGS)
                        .getHolderOrThrow(NoiseGeneratorSettings.OVERWORLD).value(), noises, SEED), SEED);
        // The search gives up after 65536 blocks.
        assertEquals(List.of("[failed] No sparse / colossal Shattered Realm province found within 65536 blocks."),
                server.runCommand(flat, "lannorix locate sparse"));
    }

    @Test
    void safeSpawnStandsOnASupportedIsland() {
        // The selection must be logged exactly once.
        assertEquals(1, TestServer.log("Selected Shattered Realm safe spawn at").size());
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        ServerLevel level = server.overworld();
        var generator = level.getChunkSource().getGenerator();
        // The block just below the spawn, read from the generator's base column, must be solid.
        var floor = generator.getBaseColumn(spawn.getX(), spawn.getZ(), level, level.getChunkSource().randomState()).getBlock(spawn.getY() - 1);
        assertFalse(floor.isAir());
        // The spawn Y must lie between -87 and 499.
        assertTrue(spawn.getY() > -88 && spawn.getY() < 500);
    }

    @Test
    void densityProbeAgreesWithTheIslandMaskData() {
        // logFixed writes one SR_DENSITY_SAMPLE line for each of its fixed sample points, then an
        // end marker.
        DensityProbe.logFixed(server.overworld());
        List<String> samples = TestServer.log("SR_DENSITY_SAMPLE");
        assertFalse(samples.isEmpty());
        for (String sample : samples) {
            // Each sample must carry a finalDelta value.
            Matcher delta = Pattern.compile("finalDelta=(\\S+)").matcher(sample);
            assertTrue(delta.find(), sample);
            // The bound itself is reached where the upstream detail saturates; allow rounding only.
            assertTrue(Math.abs(Double.parseDouble(delta.group(1))) <= 0.012 + 1e-9, sample);
        }
        // The end marker must appear once.
        assertEquals(1, TestServer.log("SR_DENSITY_PROBE_END").size());
    }

    /**
     * Returns the index of the first line containing the text, or -1 if none does.
     */
    private static int indexOf(List<String> lines, String text) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
