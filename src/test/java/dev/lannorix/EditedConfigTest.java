// The mod started with an edited config file: edited values are used, an out-of-range value is
// corrected, and each job that the config turns off leaves the world as the host makes it.
package dev.lannorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The edited config turns off safe spawn, surface repair, lava cleanup, the structure guard and
 * both vegetation settings, and sets an ocean retention of 5.0, which is out of range.
 */
class EditedConfigTest {
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(12345L, "[spawn]\nsafe_spawn = false\n"
                + "[compatibility]\nsecondary_surface_repair = false\nlava_curtain_cleanup = false\nstructure_void_guard = false\n"
                + "[worldgen]\nsurface_detail_passes = 0\nsecondary_surface_feature_attempts = 0\nocean_biome_retention = 5.0\n");
    }

    @Test
    void editedValuesAreUsedAndOutOfRangeOnesCorrected() throws Exception {
        // The status line shows the corrected retention as 100% and zero extra passes.
        String status = server.runCommand("lannorix status").get(0);
        assertTrue(status.contains("ocean retention=100%, extra vegetation passes=0,"), status);
        String config = Files.readString(TestServer.configFile());
        // The corrected value 1.0 is written back to the file. The default search radius 3072,
        // absent from the edited file, is filled in.
        assertTrue(config.contains("ocean_biome_retention = 1.0") && config.contains("safe_spawn_search_radius = 3072"), config);
    }

    @Test
    void withoutSafeSpawnTheWorldKeepsThePlainSpawn() {
        ServerLevel level = server.overworld();
        // Without safe spawn, the spawn is at 0, 0 on the generator's world-surface height there.
        int y = level.getChunkSource().getGenerator().getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());
        assertEquals(new BlockPos(0, y, 0), level.getSharedSpawnPos());
        // No safe spawn line is logged.
        assertEquals(0, TestServer.log("safe spawn").size());
    }

    @Test
    void withoutRepairLowerIslandRoofsStayStone() {
        int[] roofs = TestServer.lowerRoofs(server.overworld());
        // Without repair, some roofs that need a secondary surface still have a stone top.
        assertTrue(roofs[1] > 0);
        assertEquals(0, TestServer.log("Applied secondary surface material to").size());
    }

    @Test
    void fullRetentionKeepsEveryOceanPick() {
        int[] picks = TestServer.oceanPicks(server.overworld());
        assertTrue(picks[0] > 1000);
        // At full retention every ocean pick stays ocean.
        assertEquals(picks[0], picks[1]);
    }

    @Test
    void withoutTheAmplifierOnlyThePlainDecorationRuns() {
        int[] plants = TestServer.plants(server.overworld());
        // One plain pass places between 1 and 7 grass and flowers in a chunk. No plants appear on
        // roofs below another roof.
        assertTrue(plants[0] > 0 && plants[0] <= 7, "grass and flowers in a chunk: " + plants[0]);
        assertEquals(0, plants[2]);
        assertEquals(0, TestServer.log("lower-island vegetation").size());
    }

    @Test
    void withoutCleanupAllLavaStays() {
        // Without cleanup, all four lava bodies stay.
        assertEquals(List.of(true, true, true, true), TestServer.lavaBodiesKept(server.overworld()));
    }

    @Test
    void withoutTheGuardStructureStartsStayAsMade() {
        // The TreeMap sorts keys alphabetically, so exactly these two outcomes appear in this
        // order.
        assertEquals(List.of("ruin kept", "stronghold kept"), List.copyOf(TestServer.structureOutcomes(server).keySet()));
    }
}
