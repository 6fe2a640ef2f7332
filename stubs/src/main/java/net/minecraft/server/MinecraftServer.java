// Stand-in for the game's dedicated server (the host program): it does the loader's and the game's part
// around the mods and no more: construct the mods, load their configs, post the registry events, load
// data and apply Lithostitched's modifiers, create the overworld, post the spawn, command and started
// events, then run console commands until "stop".
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import dev.worldgen.lithostitched.Lithostitched;
import dev.worldgen.lithostitched.api.registry.LithostitchedRegistries;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private final RegistryAccess registries = new RegistryAccess();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Set<String> loadedMods = new LinkedHashSet<>(List.of("minecraft", "neoforge", "lithostitched"));
    private ServerLevel overworld;
    private Vec3 consolePosition;

    /** Arguments: [--seed N] [--gameDir DIR]; the defaults are seed 0 and the working directory. */
    public static void main(String[] args) throws IOException {
        // The seed comes only from --seed and defaults to 0, whereas the game's dedicated server
        // reads level-seed from server.properties and picks a random seed when it is empty.
        long seed = 0L;
        Path gameDir = Paths.get(".");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--seed" -> seed = Long.parseLong(args[i + 1]);
                case "--gameDir" -> gameDir = Paths.get(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        MinecraftServer server = start(gameDir, seed);
        server.runConsole(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    public static MinecraftServer start(Path gameDir, long seed) {
        MinecraftServer server = new MinecraftServer();
        server.startUp(gameDir, seed);
        return server;
    }

    private void startUp(Path gameDir, long seed) {
        LOGGER.info("Starting stand-in server: seed {}, game directory {}", seed, gameDir.toAbsolutePath().normalize());
        List<ModContainer> mods = constructMods();
        // Every config is loaded from the game directory right after construction, whereas
        // NeoForge reads server-type configs per world when the server starts.
        mods.forEach(mod -> mod.getConfigs().forEach(config -> config.load(gameDir)));

        registries.registryOrThrow(LithostitchedRegistries.MODIFIER_TYPE);
        // RegisterEvent is posted for just these two registries, whereas the loader posts one for
        // every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, registries.registryOrThrow(LithostitchedRegistries.MODIFIER_TYPE))) {
            mods.forEach(mod -> mod.getEventBus().post(new RegisterEvent(registry)));
        }

        BuiltinWorldgen.bootstrap(registries);
        Registry<NormalNoise.NoiseParameters> noises = registries.registryOrThrow(Registries.NOISE);
        // Data comes from every data folder on the classpath with no pack order, so when two roots
        // define one id the last one walked wins. The game instead layers datapacks by their set
        // priority.
        readData("worldgen/noise").forEach((id, json) -> noises.register(id, new NormalNoise.NoiseParameters(
                json.get("firstOctave").getAsInt(),
                json.getAsJsonArray("amplitudes").asList().stream().map(element -> element.getAsDouble()).toList())));
        Registry<DensityFunction> densityFunctions = registries.registryOrThrow(Registries.DENSITY_FUNCTION);
        readData("worldgen/density_function").forEach((id, json) -> densityFunctions.register(id, DensityFunctions.parse(registries, json)));
        Lithostitched.applyModifiers(registries, readData("lithostitched/worldgen_modifier"), loadedMods);

        var settings = registries.registryOrThrow(Registries.NOISE_SETTINGS).getHolderOrThrow(NoiseGeneratorSettings.OVERWORLD);
        var dimensionType = registries.registryOrThrow(Registries.DIMENSION_TYPE)
                .getHolderOrThrow(net.minecraft.resources.ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.parse("overworld")));
        NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(BuiltinWorldgen.overworldBiomeSource(registries), settings);
        RandomState randomState = RandomState.create(settings.value(), noises, seed);
        // Only the overworld is created, whereas the game also creates the Nether and the End.
        overworld = new ServerLevel(this, Level.OVERWORLD, dimensionType, generator, randomState, seed);
        LOGGER.info("Preparing level: overworld Y {}..{}", overworld.getMinBuildHeight(), overworld.getMaxBuildHeight() - 1);
        if (!NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(overworld)).isCanceled()) {
            // When not cancelled, the spawn goes straight to 0, surface height, 0. The game
            // instead searches the chunk at the spawn point chosen by its climate sampler for a
            // valid block.
            overworld.setDefaultSpawnPos(new BlockPos(0, generator.getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, overworld, randomState), 0), 0.0F);
        }
        BlockPos spawn = overworld.getSharedSpawnPos();
        LOGGER.info("World spawn at {}, {}, {}", spawn.getX(), spawn.getY(), spawn.getZ());
        consolePosition = new Vec3(spawn.getX(), spawn.getY(), spawn.getZ());

        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        LOGGER.info("Done! Type a command, or \"stop\" to stop the server.");
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Vec3 consolePosition() {
        return consolePosition;
    }

    /** Runs one console command (with or without "/") and returns its feedback lines; failures start with "[failed] ". */
    public List<String> runCommand(String line) {
        return runCommand(overworld, line);
    }

    /** Runs one console command as the console standing in the given level. */
    public List<String> runCommand(ServerLevel level, String line) {
        List<String> feedback = new ArrayList<>();
        String command = line.trim().startsWith("/") ? line.trim().substring(1) : line.trim();
        String[] words = command.split("\\s+");
        // Here "tp @s x y z" is caught before the dispatcher and moves only the console's own
        // position, which later commands start from. In the game the console is not an entity, so
        // "tp @s" fails there.
        if (words[0].equals("tp") && words.length == 5 && words[1].equals("@s")) {
            consolePosition = new Vec3(coordinate(words[2], consolePosition.x), coordinate(words[3], consolePosition.y), coordinate(words[4], consolePosition.z));
            feedback.add("Teleported Server to " + consolePosition.x + ", " + consolePosition.y + ", " + consolePosition.z);
            return feedback;
        }
        CommandSourceStack source = new CommandSourceStack(level, consolePosition, 4,
                (message, failed) -> feedback.add((failed ? "[failed] " : "") + render(message)));
        try {
            commands.execute(command, source);
        } catch (IllegalArgumentException e) {
            feedback.add("[failed] " + e.getMessage());
        }
        return feedback;
    }

    public void runConsole(BufferedReader in, PrintStream out) throws IOException {
        // "stop" only ends this loop without running any command, whereas the game's stop is a
        // registered command that saves the worlds and halts the server.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                runCommand(line).forEach(out::println);
            }
        }
        LOGGER.info("Stopping server");
    }

    private static double coordinate(String word, double current) {
        return word.equals("~") ? current : Double.parseDouble(word);
    }

    /** The text of a component; a part that runs a command on click is followed by {click: command}. */
    private static String render(Component component) {
        StringBuilder out = new StringBuilder(component.text());
        if (component.getStyle().clickEvent() != null) {
            out.append(" {click: ").append(component.getStyle().clickEvent().getValue()).append('}');
        }
        component.getSiblings().forEach(sibling -> out.append(render(sibling)));
        return out.toString();
    }

    /** Constructs each @Mod class named by a META-INF/neoforge.mods.toml, as the loader does. */
    private List<ModContainer> constructMods() {
        List<ModContainer> mods = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Config toml = new TomlParser().parse(url);
                for (Config mod : toml.<List<Config>>get("mods")) {
                    String modId = mod.get("modId");
                    IEventBus modBus = BusBuilder.builder().build();
                    ModContainer container = new ModContainer(modId, modBus);
                    Class<?> modClass = findModClass(url, modId, loader);
                    // Only a constructor taking exactly (IEventBus, ModContainer) is accepted,
                    // whereas FML also allows other combinations and orders of its injectable
                    // parameters.
                    modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                    loadedMods.add(modId);
                    mods.add(container);
                    LOGGER.info("Loaded mod {} ({})", modId, modClass.getName());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct a mod", e);
        }
        return mods;
    }

    /** Scans the classes beside the mods.toml for the one annotated @Mod(modId). */
    private static Class<?> findModClass(URL modsToml, String modId, ClassLoader loader) throws IOException, ClassNotFoundException {
        List<String> candidates = new ArrayList<>();
        walk(modsToml, "META-INF/neoforge.mods.toml", path -> path.toString().endsWith(".class"), (name, path) -> {
            try {
                // A class is a candidate when its raw bytes contain the @Mod descriptor, a plain
                // text search, whereas FML reads annotations from its index of scanned classes.
                if (new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) {
                    candidates.add(name.replaceAll("\\.class$", "").replace('/', '.'));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        for (String name : candidates) {
            Mod mod = Class.forName(name, false, loader).getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                return Class.forName(name, true, loader);
            }
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\") class beside " + modsToml);
    }

    /** Every data/<namespace>/<folder>/**.json on the classpath, by id namespace:path. */
    private static Map<ResourceLocation, JsonObject> readData(String folder) {
        Map<ResourceLocation, JsonObject> files = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("data"))) {
                walk(url, "data", path -> path.toString().endsWith(".json"), (relative, path) -> {
                    String[] parts = relative.split("/", 2);
                    if (parts.length == 2 && parts[1].startsWith(folder + "/")) {
                        String id = parts[1].substring(folder.length() + 1).replaceAll("\\.json$", "");
                        try {
                            files.put(ResourceLocation.fromNamespaceAndPath(parts[0], id),
                                    JsonParser.parseString(Files.readString(path)).getAsJsonObject());
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    }
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    /**
     * Walks the classpath root that holds the resource at url (a directory or a jar), visiting the
     * files under the resource's folder with their path relative to it.
     */
    private static void walk(URL url, String resource, java.util.function.Predicate<Path> filter,
            java.util.function.BiConsumer<String, Path> visitor) throws IOException {
        String text = url.toString();
        String rootText = text.substring(0, text.length() - resource.length());
        Path root;
        FileSystem jar = null;
        if (rootText.startsWith("jar:")) {
            jar = FileSystems.newFileSystem(URI.create(rootText.substring(0, rootText.indexOf("!/") + 2)), Map.of());
            root = jar.getPath("/");
        } else {
            root = Paths.get(URI.create(rootText));
        }
        Path start = resource.endsWith(".toml") ? root : root.resolve(resource);
        try (Stream<Path> paths = Files.walk(start)) {
            paths.filter(Files::isRegularFile).filter(filter).forEach(path -> visitor.accept(start.relativize(path).toString().replace('\\', '/'), path));
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
    }
}
