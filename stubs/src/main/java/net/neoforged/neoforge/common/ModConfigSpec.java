// Stand-in for the loader's ModConfigSpec: typed TOML values with defaults, comments and ranges.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads the file (written with defaults and comments when absent). A missing value, one of the
     * wrong type or one outside its range is corrected, and the corrected file is written back.
     */
    public void load(Path file) {
        CommentedConfig config = CommentedConfig.inMemory();
        boolean corrected = !Files.exists(file);
        if (!corrected) {
            try (Reader reader = Files.newBufferedReader(file)) {
                new TomlParser().parse(reader, config, ParsingMode.REPLACE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // The loop only visits defined values, so any key in the file that no value defines is
        // kept and written back unchanged. NeoForge's spec removes such keys when it corrects a
        // file.
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object accepted = value.accept(raw);
            boolean same = raw instanceof Number number && accepted instanceof Number kept
                    ? number.doubleValue() == kept.doubleValue() : accepted.equals(raw);
            if (!same) {
                if (raw != null) {
                    LOGGER.warn("Incorrect value {} for config key {} in {}; corrected to {}", raw, String.join(".", value.path), file.getFileName(), accepted);
                }
                corrected = true;
            }
            config.set(value.path, accepted);
            config.setComment(value.path, value.comment);
        }
        if (corrected) {
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            new TomlWriter().write(config, file, WritingMode.REPLACE);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, new ModConfigSpec(List.copyOf(values)));
        }

        public Builder push(String name) {
            // A comment set before push stays pending here and goes to the next defined value. In
            // NeoForge, such a comment labels the section being pushed.
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder worldRestart() {
            // This ignores the flag. In NeoForge it marks the next value as needing a world reload
            // before a change takes effect.
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            comment += "\nRange: " + min + " ~ " + max;
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            comment += "\nRange: " + min + " ~ " + max;
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = " " + comment.replace("\n", "\n ");
            comment = "";
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The value to keep for what the file holds: the file's value, corrected if needed. */
        abstract T correct(Object raw);

        T accept(Object raw) {
            value = correct(raw);
            return value;
        }

        @Override
        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean correct(Object raw) {
            // A string such as "true" or "false" falls back to the default here. NeoForge accepts
            // those strings as boolean values.
            return raw instanceof Boolean bool ? bool : defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw) {
            if (!(raw instanceof Number number) || number.doubleValue() != Math.rint(number.doubleValue())) {
                return defaultValue;
            }
            return (int) Math.max(min, Math.min(max, number.longValue()));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object raw) {
            if (!(raw instanceof Number number)) {
                return defaultValue;
            }
            return Math.max(min, Math.min(max, number.doubleValue()));
        }
    }
}
