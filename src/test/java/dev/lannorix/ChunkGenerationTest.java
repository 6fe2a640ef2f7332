// Chunks generated in the stand-in server with the default config: probes, terrain authority,
// dry void, secondary surfaces, ocean rarity, carver lava and the Better Caves guard.
package dev.lannorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yungnickyoung.minecraft.bettercaves.worldgen.controller.MasterController;
import dev.lannorix.worldgen.IslandEnvelope;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.BuiltinWorldgen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CarvingContext;
import net.minecraft.world.level.levelgen.carver.CaveWorldCarver;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChunkGenerationTest {
    /**
     * The same seed is passed to RandomState.create for the comparison generator, so both
     * generators sample noise from one seed; the Better Caves controller gets SEED + 1.
     */
    private static final long SEED = 12345L;
    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // A null config means the mod runs on its default config file.
        server = TestServer.start(SEED, null);
        level = server.overworld();
    }

    @Test
    void finalChunkProbeRunsOnServerStart() {
        // These lines are written while the server starts. The first must be BEGIN announcing 147
        // chunks, the second to last the final progress line and the last END.
        List<String> lines = TestServer.log("SR_SPATIAL_PROBE_");
        assertTrue(lines.get(0).contains("SR_SPATIAL_PROBE_BEGIN") && lines.get(0).contains("chunks=147"), lines.toString());
        assertTrue(lines.get(lines.size() - 2).contains("SR_SPATIAL_PROBE_PROGRESS completed=147 total=147"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).contains("SR_SPATIAL_PROBE_END"), lines.toString());
        // 147 is three 7 by 7 chunk windows (3 × 49). The final fingerprint count must equal that
        // number.
        assertEquals(147, TestServer.log("SR_CHUNK_FINGERPRINT stage=FINAL ").size());
    }

    @Test
    void stageProbeLogsEachStageOnceInsideTheWindows() {
        // Chunk 40, 40 lies outside all three windows. Any fingerprint it logged would fail the
        // window check below. Chunk 0, 0 lies inside the first window.
        level.getChunk(40, 40);
        level.getChunk(0, 0);
        // Group 1 is the stage, 2 is chunkX and 3 is chunkZ. The trailing space makes the chunkZ
        // match stop at the end of the number.
        Pattern fingerprint = Pattern.compile("SR_CHUNK_FINGERPRINT stage=(\\w+) chunkX=(-?\\d+) chunkZ=(-?\\d+) ");
        for (String stage : List.of("NOISE", "SURFACE", "CARVERS_AIR", "CARVERS_LIQUID")) {
            Set<String> chunks = new HashSet<>();
            for (String line : TestServer.log("SR_CHUNK_FINGERPRINT stage=" + stage + " ")) {
                Matcher match = fingerprint.matcher(line);
                assertTrue(match.find(), line);
                int x = Integer.parseInt(match.group(2));
                int z = Integer.parseInt(match.group(3));
                // Each window is a 7 by 7 block of chunks centred on chunk 0, 0, on 16, 16 or on
                // -16, 16. For example, chunk 14, 18 passes through the second window (|14 - 16| =
                // 2, |18 - 16| = 2), while 40, 40 fails all three.
                assertTrue(Math.abs(x) <= 3 && Math.abs(z) <= 3 || Math.abs(x - 16) <= 3 && Math.abs(z - 16) <= 3
                        || Math.abs(x + 16) <= 3 && Math.abs(z - 16) <= 3, line);
                // Set.add returns false for a coordinate pair it already holds, so a chunk logged
                // twice for one stage fails here.
                assertTrue(chunks.add(x + "," + z), "logged twice: " + line);
            }
            // Each stage must cover all 147 window chunks exactly once.
            assertEquals(147, chunks.size(), stage);
            // Each stage must also appear in exactly three SR_REAL_CHUNK_STAGE lines.
            assertEquals(3, TestServer.log("SR_REAL_CHUNK_STAGE stage=" + stage + " ").size(), stage);
        }
    }

    @Test
    void buildSurfaceClipsEveryBlockOutsideTheIslandEnvelope() {
        // The cast assumes the overworld uses a noise-based generator.
        NoiseBasedChunkGenerator generator = (NoiseBasedChunkGenerator) level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        // Chunk 50, 50 spans blocks 800 to 815 on X and Z. It is built outside the level, so only
        // the generator steps called below run on it.
        LevelChunk chunk = new LevelChunk(new ChunkPos(50, 50), level);
        // join waits for the noise fill to finish before the test plants blocks into the chunk.
        generator.fillFromNoise(Blender.empty(), randomState, new StructureManager(), chunk).join();
        // Two stone blocks are planted, one near the bottom and one at the top block Y 511, in
        // different columns (805, 805 and 806, 806). The expected log of 2 blocks across 2 columns
        // therefore means the noise fill itself left nothing outside the envelope.
        chunk.setBlockState(new BlockPos(805, -120, 805), Blocks.STONE.defaultBlockState(), false);
        chunk.setBlockState(new BlockPos(806, 511, 806), Blocks.STONE.defaultBlockState(), false);
        // The clip happens during buildSurface. Its log line must appear once, with exactly these
        // counts.
        generator.buildSurface(new WorldGenRegion(level, chunk), new StructureManager(), randomState, chunk);
        assertEquals(1, TestServer.log("Terrain authority clipped 2 out-of-envelope blocks across 2 columns in chunk [50, 50].").size());
        // The sampler is queried with chunk-local x and z from 0 to 15 and world y, as in the loop
        // below.
        IslandEnvelope.Sampler envelope = IslandEnvelope.forChunk(randomState, chunk.getPos());
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = -128; y < 512; y++) {
                    // Every position from -128 to 511 must be air or allowed by the envelope.
                    assertTrue(chunk.getBlockState(new BlockPos(800 + x, y, 800 + z)).isAir() || envelope.allowsTerrain(x, y, z));
                }
            }
        }
    }

    @Test
    void onlyTheOverworldGeneratorLeavesTheVoidDry() {
        // The second generator uses the built-in overworld settings with the same biome source and
        // seed. It is the control the modified overworld is compared against.
        RandomState randomState = level.getChunkSource().randomState();
        var settings = Holder.direct(BuiltinWorldgen.overworldSettings(server.registryAccess()));
        NoiseBasedChunkGenerator other = new NoiseBasedChunkGenerator(level.getChunkSource().getGenerator().getBiomeSource(), settings);
        RandomState otherState = RandomState.create(settings.value(), server.registryAccess().registryOrThrow(Registries.NOISE), SEED);
        int overworldFluids = 0;
        int otherFluids = 0;
        // Eight columns are sampled along Z = 0, at X = 0, 32, …, 224, each over all 640 levels
        // from -128 to 511.
        for (int x = 0; x < 256; x += 32) {
            NoiseColumn overworldColumn = level.getChunkSource().getGenerator().getBaseColumn(x, 0, level, randomState);
            NoiseColumn otherColumn = other.getBaseColumn(x, 0, level, otherState);
            for (int y = -128; y < 512; y++) {
                overworldFluids += overworldColumn.getBlock(y).getFluidState().isEmpty() ? 0 : 1;
                otherFluids += otherColumn.getBlock(y).getFluidState().isEmpty() ? 0 : 1;
            }
        }
        // No sampled block in the modified overworld holds any fluid. The control must hold some,
        // which shows these columns would otherwise be wet.
        assertEquals(0, overworldFluids);
        assertTrue(otherFluids > 0);
    }

    @Test
    void lowerIslandRoofsGetASurface() {
        // lowerRoofs returns the number of roofs that need a secondary surface, then how many of
        // those have a stone top. With the default repair on, none may stay stone.
        int[] roofs = TestServer.lowerRoofs(level);
        assertTrue(roofs[0] > 0);
        assertEquals(0, roofs[1]);
        assertFalse(TestServer.log("Applied secondary surface material to").isEmpty());
    }

    @Test
    void oceanPicksSurviveAtTheConfiguredRetention() {
        // oceanPicks returns three counts over a 200 by 200 quart grid (40000 points): points
        // whose nearest biome is an ocean, how many of those stay ocean, and how many get the
        // inland retry's biome.
        int[] picks = TestServer.oceanPicks(level);
        // More than 1000 picks keeps the kept ratio from resting on a small sample.
        assertTrue(picks[0] > 1000, "ocean picks: " + picks[0]);
        double kept = picks[1] / (double) picks[0];
        // The default retention is 8% (see the status line in ServerStartTest), so the ratio must
        // fall between 5% and 11%. For example, 100 kept of 1250 picks gives 0.08.
        assertTrue(kept > 0.05 && kept < 0.11, "kept " + kept);
        // Kept plus inland-replaced picks must reach 99% of all picks. With 1250 picks and 100
        // kept, at least 1138 must have become the inland biome.
        assertTrue(picks[1] + picks[2] >= picks[0] * 0.99, picks[2] + " of the replaced picks became the inland biome");
    }

    @Test
    void carversLeaveCaveAirForLavaOnlyInTheIslandBand() {
        // The same carve is run on the mod's generator and on one built from the built-in
        // overworld settings over the same biome source.
        NoiseBasedChunkGenerator generator = (NoiseBasedChunkGenerator) level.getChunkSource().getGenerator();
        var vanillaSettings = Holder.direct(BuiltinWorldgen.overworldSettings(server.registryAccess()));
        NoiseBasedChunkGenerator vanilla = new NoiseBasedChunkGenerator(generator.getBiomeSource(), vanillaSettings);
        // With the mod's generator the tunnel leaves zero lava blocks and some cave air.
        assertEquals(List.of(0, true), carveUnderLava(generator));
        // With the built-in settings the same tunnel leaves lava.
        assertTrue((int) carveUnderLava(vanilla).get(0) > 0);
    }

    /** Lava blocks a tunnel leaves in solid stone when all of it lies below the lava level, and whether it left cave air. */
    private static List<Object> carveUnderLava(NoiseBasedChunkGenerator generator) {
        // Chunk 60, 60 spans blocks 960 to 975. Stone fills Y 0 to 39 and everything else stays
        // empty.
        LevelChunk chunk = new LevelChunk(new ChunkPos(60, 60), level);
        for (int x = 960; x < 976; x++) {
            for (int z = 960; z < 976; z++) {
                for (int y = 0; y < 40; y++) {
                    chunk.setBlockState(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), false);
                }
            }
        }
        // The context wraps the generator under test, so only that argument differs between the
        // two calls.
        CarvingContext context = new CarvingContext(generator, server.registryAccess(), new WorldGenRegion(level, chunk), null,
                level.getChunkSource().randomState(), null);
        // Probability 1.0 means the carver runs. Anchors 20 and 21 keep the tunnel inside the
        // stone band, below the anchor at 100.
        CarverConfiguration config = new CarverConfiguration(1.0F, VerticalAnchor.absolute(20), VerticalAnchor.absolute(21), VerticalAnchor.absolute(100));
        // A fixed random seed of 1 carves the same tunnel for both generators. The aquifer answers
        // air everywhere, so it adds no fluid of its own.
        new CaveWorldCarver().carve(context, config, chunk, pos -> null, RandomSource.create(1L), (x, y, z) -> Blocks.AIR.defaultBlockState(),
                chunk.getPos(), new CarvingMask(640, -128));
        // The result is the lava block count, then whether any cave air exists.
        return List.of(count(chunk, Blocks.LAVA.defaultBlockState()), count(chunk, Blocks.CAVE_AIR.defaultBlockState()) > 0);
    }

    @Test
    void betterCavesSkipsChunksOfDeepIslands() {
        LevelChunk deep = null;
        LevelChunk high = null;
        // The scan runs along chunk row Z = 0 from chunk 100 to 139. It stops once both a deep
        // chunk and a high chunk are found.
        for (int chunkX = 100; chunkX < 140 && (deep == null || high == null); chunkX++) {
            LevelChunk chunk = level.getChunk(chunkX, 0);
            int low = 0;
            int solid = 0;
            // A 5 by 5 grid at local 1, 4, 7, 10 and 13 gives 25 sampled columns per chunk.
            for (int x = 1; x <= 13; x += 3) {
                for (int z = 1; z <= 13; z += 3) {
                    // Taking the lower of the two heightmaps counts a column as low if either
                    // surface is low.
                    int surface = Math.min(chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z));
                    low += surface <= 40 ? 1 : 0;
                    // A column with no blocks reports the level minimum, -128, so only columns
                    // holding terrain count as solid.
                    solid += surface > -128 ? 1 : 0;
                }
            }
            // A deep chunk has at least 18 of 25 columns at or below Y 40 and at least 5 columns
            // with terrain. A high chunk has no column at or below 40, so one chunk can never
            // qualify as both.
            if (low >= 18 && solid >= 5 && deep == null) {
                deep = chunk;
            } else if (low == 0 && high == null) {
                high = chunk;
            }
        }
        // On the deep chunk the controller must report no carve and add no cave air. On the high
        // chunk it must carve some.
        assertEquals(List.of(false, 0), carveBetterCaves(deep));
        List<Object> carved = carveBetterCaves(high);
        assertEquals(true, carved.get(0));
        assertTrue((int) carved.get(1) > 0);
    }

    /** Whether the controller carved, and how many blocks it turned into cave air. */
    private static List<Object> carveBetterCaves(ChunkAccess chunk) {
        // Cave air already present is counted first, so only the blocks this carve adds are
        // reported.
        int before = count(chunk, Blocks.CAVE_AIR.defaultBlockState());
        // The dry aquifer answers plain air everywhere, so carving adds no fluid.
        Aquifer dry = (x, y, z) -> Blocks.AIR.defaultBlockState();
        boolean carved = new MasterController(SEED + 1).carve(chunk, pos -> null, new CarvingMask(640, -128), dry);
        return List.of(carved, count(chunk, Blocks.CAVE_AIR.defaultBlockState()) - before);
    }

    /**
     * Comparing with == works because each block state is one shared instance.
     */
    private static int count(ChunkAccess chunk, BlockState state) {
        int count = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = -128; y < 512; y++) {
                    // Every one of the 16 × 16 × 640 = 163840 positions is read in world
                    // coordinates built from the chunk's minimum X and Z.
                    count += chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z)) == state ? 1 : 0;
                }
            }
        }
        return count;
    }
}
