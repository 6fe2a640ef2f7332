// Chunks decorated in the stand-in server with the default config, on a seed whose chunk 0, 0
// rolls the cornflower relic: vegetation passes, lava cleanup, the relic and the structure guard.
package dev.lannorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs on RELIC_SEED with the default config, so chunk 0, 0 holds the cornflower relic.
 */
class DecorationTest {
    /** SplittableRandom(1304252611).nextLong(1e9) is 0; xor the relic's salt, and chunk 0, 0 gets that seed. */
    static final long RELIC_SEED = 1304252611L ^ 0x5348415454455245L;
    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(RELIC_SEED, null);
        level = server.overworld();
    }

    @Test
    void extraPassesAddVegetationAndLowerRoofsGetSome() {
        // plants returns three counts over chunks 13 to 19 on both axes: the most grass and
        // flowers in one chunk, plants on roofs needing secondary decoration, and plants on roofs
        // below another roof.
        int[] plants = TestServer.plants(level);
        // Seven is the most one plain pass places, so a higher count shows the extra passes ran.
        assertTrue(plants[0] > 7, "one plain pass places at most 7 grass and flowers in a chunk, got " + plants[0]);
        assertTrue(plants[1] > 0);
        assertFalse(TestServer.log("lower-island vegetation features from 8 attempts").isEmpty());
    }

    @Test
    void largeExposedLavaIsRemovedAndSmallOrEnclosedKept() {
        // The order is small exposed, large enclosed, large exposed, and large open only below.
        // The first two stay and the last two are removed.
        assertEquals(List.of(true, true, false, false), TestServer.lavaBodiesKept(level));
        // The two removed bodies are each 5 by 1 by 5, at Y 205 and Y 199, so 25 + 25 = 50 blocks.
        assertEquals(1, TestServer.log("Removed 50 exposed pathological lava blocks from generated chunk [-70, -70].").size());
    }

    @Test
    void theRelicStandsInItsChunkAlone() {
        List<String> relics = TestServer.log("cornflower relic");
        // Exactly one relic line may be logged for the whole start.
        assertEquals(1, relics.size(), relics.toString());
        // Groups 1 to 3 are the relic's x, y and z, which must lie in chunk 0, 0.
        Matcher at = Pattern.compile("relic at \\[(-?\\d+), (-?\\d+), (-?\\d+)] in chunk \\[0, 0]").matcher(relics.get(0));
        assertTrue(at.find(), relics.get(0));
        int x = Integer.parseInt(at.group(1));
        int y = Integer.parseInt(at.group(2));
        int z = Integer.parseInt(at.group(3));
        LevelChunk chunk = level.getChunk(0, 0);
        // A 5 by 5 by 5 cube around the relic is checked. There must be a 3 by 3 grass pad at the
        // relic's Y, a cornflower one block above its centre, and air everywhere else, including
        // below the pad.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockState state = chunk.getBlockState(new BlockPos(x + dx, y + dy, z + dz));
                    BlockState expected = dy == 0 && Math.abs(dx) <= 1 && Math.abs(dz) <= 1 ? Blocks.GRASS_BLOCK.defaultBlockState()
                            : dy == 1 && dx == 0 && dz == 0 ? Blocks.CORNFLOWER.defaultBlockState() : Blocks.AIR.defaultBlockState();
                    assertEquals(expected, state, (x + dx) + " " + (y + dy) + " " + (z + dz));
                }
            }
        }
    }

    @Test
    void structureStartsAreKeptRelocatedOrRejectedAndTheirPiecesPlaced() {
        // Keys are the structure path plus the outcome, such as "ruin kept".
        Map<String, Integer> outcomes = TestServer.structureOutcomes(server);
        // Ruins must be both kept and rejected somewhere, and strongholds both relocated and
        // rejected.
        assertTrue(outcomes.keySet().containsAll(List.of("ruin kept", "ruin rejected", "stronghold relocated", "stronghold rejected")), outcomes.toString());
        // Ruins are never relocated, and no structure may end up broken.
        assertFalse(outcomes.containsKey("ruin relocated") || outcomes.keySet().stream().anyMatch(key -> key.endsWith("broken")), outcomes.toString());
        assertFalse(TestServer.log("Relocated buried structure start at chunk").isEmpty());
        assertFalse(TestServer.log("Rejected structure start at chunk").isEmpty());
        int placed = 0;
        // Structure starts in the 7 by 7 chunks around the origin are checked one by one.
        for (int chunkX = -3; chunkX <= 3; chunkX++) {
            for (int chunkZ = -3; chunkZ <= 3; chunkZ++) {
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                for (StructureStart start : chunk.getAllStarts().values()) {
                    BoundingBox box = start.getPieces().get(0).getBoundingBox();
                    // The first piece's minimum corner must be solid. The block two steps inside
                    // it must be air, which shows the pieces were placed.
                    assertFalse(chunk.getBlockState(new BlockPos(box.minX(), box.minY(), box.minZ())).isAir());
                    assertTrue(chunk.getBlockState(new BlockPos(box.minX() + 2, box.minY() + 2, box.minZ() + 2)).isAir());
                    placed++;
                }
            }
        }
        // At least one start must exist in the window, otherwise the loop checked nothing.
        assertTrue(placed > 0);
    }
}
