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

import net.minecraft.server.MinecraftServer;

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
}
