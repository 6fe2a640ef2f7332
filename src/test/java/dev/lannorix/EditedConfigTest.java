// The mod started with an edited config file: edited values are used, an out-of-range value is
// corrected, and with safe spawn off the world keeps the plain spawn.
package dev.lannorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EditedConfigTest {
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(12345L, "[spawn]\nsafe_spawn = false\n[worldgen]\nsurface_detail_passes = 3\nocean_biome_retention = 5.0\n");
    }

    @Test
    void editedValuesAreUsedAndOutOfRangeOnesCorrected() throws Exception {
        String status = server.runCommand("lannorix status").get(0);
        assertTrue(status.contains("ocean retention=100%, extra vegetation passes=3,"), status);
        String config = Files.readString(TestServer.configFile());
        assertTrue(config.contains("ocean_biome_retention = 1.0") && config.contains("safe_spawn_search_radius = 3072"), config);
    }

    @Test
    void withoutSafeSpawnTheWorldKeepsThePlainSpawn() {
        ServerLevel level = server.overworld();
        int y = level.getChunkSource().getGenerator().getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());
        assertEquals(new BlockPos(0, y, 0), level.getSharedSpawnPos());
        assertEquals(0, TestServer.log("safe spawn").size());
    }
}
