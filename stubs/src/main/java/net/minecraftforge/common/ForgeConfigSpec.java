// Stand-in for Forge's ForgeConfigSpec: typed config values kept in a TOML file through night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    /** Null until load; get/set/save need it. */
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads the file (missing is fine) and keeps the spec's values in spec order, each corrected
     * (missing or wrong type: default; number out of range: nearest bound). Rewrites the file if
     * anything was corrected, added or dropped. Used by the loader on load and reload.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean changed = !Files.exists(file);
        CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        // A fresh config, since night-config's parser does not keep the key order of sections.
        CommentedFileConfig c = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        for (ConfigValue<?> v : values) {
            Object raw = read.get(v.path);
            Object fixed = v.correct(raw);
            changed |= !Objects.equals(raw, fixed);
            c.set(v.path, fixed);
            if (v.comment != null) c.setComment(v.path, v.comment);
        }
        if (changed || leafCount(read) != values.size()) c.save();
        config = c;
    }

    private static int leafCount(UnmodifiableConfig config) {
        int n = 0;
        for (UnmodifiableConfig.Entry e : config.entrySet()) {
            n += e.getValue() instanceof UnmodifiableConfig section ? leafCount(section) : 1;
        }
        return n;
    }

    private CommentedFileConfig loaded() {
        if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        return config;
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        /** Comment for the next define. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            current.addAll(split(path));
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalArgumentException("Attempted to pop a section that was not pushed");
            current.remove(current.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(null)));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            String allowed = "Allowed Values: " + String.join(", ",
                    Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).toList());
            return add(new EnumValue<>(fullPath(path), defaultValue, takeComment(allowed)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                             Predicate<Object> elementValidator) {
            // A list with any bad element is replaced whole by the default here, and an empty list
            // is kept; Forge drops the bad elements and falls back to the default only when the
            // list ends up empty.
            Predicate<Object> valid = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(null), valid));
        }

        public ForgeConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Unclosed sections: " + current);
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        /** Takes the pending comment, adding the generated line (range, allowed values) if any. */
        private String takeComment(String generated) {
            String c = comment;
            comment = null;
            if (generated == null) return c;
            return c == null ? generated : c + "\n" + generated;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final Predicate<Object> valid;
        final T defaultValue;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valid = valid;
        }

        public T get() {
            // Reads the loaded config on every call; Forge's ConfigValue caches the value until
            // the config is reloaded.
            return fromStored(owner().loaded().get(path));
        }

        /** Changes the loaded config in memory; save() writes it. */
        public void set(T value) {
            owner().loaded().set(path, toStored(value));
        }

        /** Writes the whole config file. */
        public void save() {
            owner().loaded().save();
        }

        /** The value to keep for what was read from the file (null when missing). */
        Object correct(Object raw) {
            return raw != null && valid.test(raw) ? raw : toStored(defaultValue);
        }

        @SuppressWarnings("unchecked")
        T fromStored(Object stored) {
            return (T) stored;
        }

        Object toStored(T value) {
            return value;
        }

        private ForgeConfigSpec owner() {
            if (spec == null) throw new IllegalStateException("Cannot get config value before spec is built");
            return spec;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, o -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) return defaultValue;
            return Math.max(min, Math.min(max, n.doubleValue()));
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, o -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return defaultValue;
            return (int) Math.max(min, Math.min(max, ((Number) raw).longValue()));
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            // Only a TOML boolean passes here; Forge's boolean define also accepts the strings
            // true and false in any case.
            super(path, defaultValue, comment, o -> o instanceof Boolean);
        }
    }

    /** Stored by constant name. */
    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(List<String> path, E defaultValue, String comment) {
            // Only exact constant names pass here; Forge's defineEnum by default matches names
            // ignoring case.
            super(path, defaultValue, comment, o -> o instanceof String s
                    && Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(e -> e.name().equals(s)));
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        E fromStored(Object stored) {
            return Enum.valueOf(type, (String) stored);
        }

        @Override
        Object toStored(E value) {
            return value.name();
        }
    }
}
