// Test helper: starts the stand-in server in a temporary game directory, with an optional config
// file, and keeps what it logs. Surefire runs each test class in its own JVM, so one server a class.
package dev.lannorix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dev.lannorix.worldgen.IslandSurfaceSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.LevelChunk;

final class TestServer {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static Path gameDir;

    private TestServer() {
    }

    static MinecraftServer start(long seed, String config) throws IOException {
        gameDir = Files.createTempDirectory("shattered-realm");
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] bytes, int offset, int length) {
                err.write(bytes, offset, length);
                LOG.write(bytes, offset, length);
            }
        }, true));
        return MinecraftServer.start(gameDir, seed);
    }

    static Path configFile() {
        return gameDir.resolve("config/shattered-realm-common.toml");
    }

    /** The logged lines that contain the marker, in order. */
    static synchronized List<String> log(String marker) {
        return LOG.toString(StandardCharsets.UTF_8).lines().filter(line -> line.contains(marker)).toList();
    }

    /** Island roofs in the chunks around the origin that need a secondary surface, and how many of them have a stone top. */
    static int[] lowerRoofs(ServerLevel level) {
        int[] roofs = new int[2];
        for (int chunkX = -3; chunkX <= 3; chunkX++) {
            for (int chunkZ = -3; chunkZ <= 3; chunkZ++) {
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                for (IslandSurfaceSupport.Roof roof : IslandSurfaceSupport.collectRoofs(chunk, level.getChunkSource().randomState(), level.getBiomeManager())) {
                    if (roof.needsSecondaryDecoration()) {
                        roofs[0]++;
                        roofs[1] += chunk.getBlockState(new BlockPos(roof.x(), roof.y(), roof.z())).is(BlockTags.BASE_STONE_OVERWORLD) ? 1 : 0;
                    }
                }
            }
        }
        return roofs;
    }

    /**
     * Over a grid of quart positions: how often the climate point's nearest biome is an ocean, how
     * many of those the overworld's biome source still gives, and how many it gives the inland
     * retry's biome instead.
     */
    static int[] oceanPicks(ServerLevel level) {
        MultiNoiseBiomeSource source = (MultiNoiseBiomeSource) level.getChunkSource().getGenerator().getBiomeSource();
        Climate.Sampler sampler = level.getChunkSource().randomState().sampler();
        int[] picks = new int[3];
        for (int quartX = -400; quartX < 400; quartX += 4) {
            for (int quartZ = -400; quartZ < 400; quartZ += 4) {
                Climate.TargetPoint point = sampler.sample(quartX, 16, quartZ);
                if (source.getNoiseBiome(point).is(BiomeTags.IS_OCEAN)) {
                    Holder<Biome> given = source.getNoiseBiome(quartX, 16, quartZ, sampler);
                    Holder<Biome> inland = source.getNoiseBiome(new Climate.TargetPoint(point.temperature(), point.humidity(),
                            Math.max(point.continentalness(), Climate.quantizeCoord(0.15F)), point.erosion(), point.depth(), point.weirdness()));
                    picks[0]++;
                    picks[1] += given.is(BiomeTags.IS_OCEAN) ? 1 : 0;
                    picks[2] += given == inland ? 1 : 0;
                }
            }
        }
        return picks;
    }
}
