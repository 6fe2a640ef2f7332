// Stand-in for the loader's ModConfig: a spec registered under a file name in config/.
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    /** Loads config/<file name> under the game directory, as the loader does after mod construction. */
    public void load(Path gameDirectory) {
        spec.load(gameDirectory.resolve("config").resolve(fileName));
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
