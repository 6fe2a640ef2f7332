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
import java.util.Map;
import java.util.TreeMap;

import dev.lannorix.worldgen.IslandSurfaceSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.server.level.WorldGenRegion;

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

    /**
     * In the chunks of the window around chunk 16, 16: the most grass and flowers in one chunk, the
     * plants on roofs that need a secondary decoration, and those on roofs below another roof.
     */
    static int[] plants(ServerLevel level) {
        int[] plants = new int[3];
        for (int chunkX = 13; chunkX <= 19; chunkX++) {
            for (int chunkZ = 13; chunkZ <= 19; chunkZ++) {
                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                int inChunk = 0;
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = -96; y < 512; y++) {
                            inChunk += isPlant(chunk.getBlockState(new BlockPos(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z))) ? 1 : 0;
                        }
                    }
                }
                plants[0] = Math.max(plants[0], inChunk);
                for (IslandSurfaceSupport.Roof roof : IslandSurfaceSupport.collectRoofs(chunk, level.getChunkSource().randomState(), level.getBiomeManager())) {
                    BlockState planted = chunk.getBlockState(roof.plantingPos());
                    boolean plant = isPlant(planted) || planted.is(Blocks.OAK_LOG);
                    plants[1] += plant && roof.needsSecondaryDecoration() ? 1 : 0;
                    plants[2] += plant && roof.ordinal() > 0 ? 1 : 0;
                }
            }
        }
        return plants;
    }

    private static boolean isPlant(BlockState state) {
        return state.is(Blocks.SHORT_GRASS) || state.is(Blocks.DANDELION);
    }

    /**
     * Lava bodies on stone in an empty chunk, then decorated: whether a small exposed one, a large
     * enclosed one, a large exposed one and a large one open only below are still there.
     */
    static List<Boolean> lavaBodiesKept(ServerLevel level) {
        LevelChunk chunk = new LevelChunk(new ChunkPos(-70, -70), level);
        chunk.fillBiomesFromNoise(level.getChunkSource().getGenerator().getBiomeSource(), level.getChunkSource().randomState().sampler());
        int base = -70 * 16;
        fill(chunk, new BoundingBox(base, 199, base, base + 15, 205, base + 15), Blocks.STONE.defaultBlockState());
        fill(chunk, new BoundingBox(base + 1, 205, base + 1, base + 2, 205, base + 1), Blocks.LAVA.defaultBlockState());
        fill(chunk, new BoundingBox(base + 6, 201, base + 6, base + 8, 203, base + 8), Blocks.LAVA.defaultBlockState());
        fill(chunk, new BoundingBox(base + 10, 205, base + 1, base + 14, 205, base + 5), Blocks.LAVA.defaultBlockState());
        fill(chunk, new BoundingBox(base + 10, 199, base + 10, base + 14, 199, base + 14), Blocks.LAVA.defaultBlockState());
        level.getChunkSource().getGenerator().applyBiomeDecoration(new WorldGenRegion(level, chunk), chunk, new StructureManager());
        return List.of(chunk.getBlockState(new BlockPos(base + 1, 205, base + 1)).is(Blocks.LAVA),
                chunk.getBlockState(new BlockPos(base + 7, 202, base + 7)).is(Blocks.LAVA),
                chunk.getBlockState(new BlockPos(base + 12, 205, base + 3)).is(Blocks.LAVA),
                chunk.getBlockState(new BlockPos(base + 12, 199, base + 12)).is(Blocks.LAVA));
    }

    private static void fill(LevelChunk chunk, BoundingBox box, BlockState state) {
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    chunk.setBlockState(new BlockPos(x, y, z), state, false);
                }
            }
        }
    }

    /**
     * Each registered structure's starts in the chunks within 24 of the origin, as a level one block
     * taller makes them (the guard leaves those alone), compared with the starts
     * the overworld gets: "kept", "relocated" (every piece moved by one dy, the box recomputed),
     * "rejected" or "broken", counted per structure.
     */
    static Map<String, Integer> structureOutcomes(MinecraftServer server) {
        ServerLevel level = server.overworld();
        ServerLevel vanilla = new ServerLevel(server, Level.OVERWORLD, Holder.direct(new DimensionType(-128, 641, 641)),
                level.getChunkSource().getGenerator(), level.getChunkSource().randomState(), level.getSeed());
        Map<String, Integer> outcomes = new TreeMap<>();
        server.registryAccess().registryOrThrow(Registries.STRUCTURE).holders().forEach(holder -> {
            for (int chunkX = -24; chunkX < 24; chunkX++) {
                for (int chunkZ = -24; chunkZ < 24; chunkZ++) {
                    StructureStart original = generate(holder.value(), vanilla, chunkX, chunkZ);
                    if (original.isValid()) {
                        outcomes.merge(holder.key().location().path() + " " + compare(original, generate(holder.value(), level, chunkX, chunkZ)), 1, Integer::sum);
                    }
                }
            }
        });
        return outcomes;
    }

    private static StructureStart generate(Structure structure, ServerLevel level, int chunkX, int chunkZ) {
        return structure.generate(level.registryAccess(), level.getChunkSource().getGenerator(), level.getChunkSource().getGenerator().getBiomeSource(),
                level.getChunkSource().randomState(), new StructureTemplateManager(), level.getSeed(), new ChunkPos(chunkX, chunkZ), 0, level, biome -> true);
    }

    private static String compare(StructureStart original, StructureStart start) {
        if (!start.isValid()) {
            return "rejected";
        }
        int dy = start.getPieces().get(0).getBoundingBox().minY() - original.getPieces().get(0).getBoundingBox().minY();
        for (int i = 0; i < start.getPieces().size(); i++) {
            if (!start.getPieces().get(i).getBoundingBox().equals(original.getPieces().get(i).getBoundingBox().moved(0, dy, 0))) {
                return "broken";
            }
        }
        boolean boxReset = start.getBoundingBox().equals(StructurePiece.createBoundingBox(start.getPieces().stream()));
        return dy == 0 ? "kept" : boxReset ? "relocated" : "broken";
    }
}
