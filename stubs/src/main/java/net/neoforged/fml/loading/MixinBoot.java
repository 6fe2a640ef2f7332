// Part of the stand-in host: boots sponge-mixin with the mods' mixin configs, once per JVM.
package net.neoforged.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinBoot {
    private static volatile TransformingClassLoader loader;
    private static URL[] classPath;

    private MixinBoot() {}

    /** Boots mixin on the first call; every call returns the same transforming loader. */
    public static synchronized ClassLoader boot() {
        if (loader != null) return loader;
        classPath = readClassPath();
        // The loader is assigned before MixinBootstrap.init runs, so loader() already returns it
        // while mixin starts up.
        loader = new TransformingClassLoader(classPath, ClassLoader.getSystemClassLoader());
        MixinBootstrap.init();
        for (String config : mixinConfigs()) Mixins.addConfiguration(config);
        StandInMixinService.enterDefaultPhase();
        return loader;
    }

    /** The transforming loader once boot has begun, else this class's own loader. */
    static ClassLoader loader() {
        ClassLoader l = loader;
        return l != null ? l : MixinBoot.class.getClassLoader();
    }

    static URL[] classPath() { return classPath.clone(); }

    private static URL[] readClassPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            try {
                urls.add(Path.of(entry).toAbsolutePath().toUri().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(entry, e);
            }
        }
        return urls.toArray(URL[]::new);
    }

    /** Every {@code [[mixins]] config = "..."} of every META-INF/neoforge.mods.toml on the classpath. */
    private static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : Collections.list(MixinBoot.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    // A mods.toml without a [[mixins]] array adds nothing, and each entry's config
                    // string is passed to Mixins.addConfiguration in classpath resource order.
                    List<Config> mixins = new TomlParser().parse(reader).getOrElse("mixins", List.of());
                    for (Config mixin : mixins) configs.add(mixin.get("config"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }
}
