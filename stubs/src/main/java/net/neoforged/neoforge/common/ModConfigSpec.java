// Stand-in for NeoForge's ModConfigSpec (net.neoforged.neoforge.common), backed by a night-config TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import net.neoforged.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec implements IConfigSpec {
    static {
        Config.setInsertionOrderPreserved(true); // files list keys in the order they are defined
    }

    private final List<ConfigValue<?>> values;
    private CommentedConfig data = CommentedConfig.inMemory();
    private ILoadedConfig loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** Stand-in helper: creates the file with defaults and comments if missing, reads it, corrects it, writes it back. */
    public void load(Path file) {
        CommentedConfig c = Files.exists(file)
                ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR)
                : TomlFormat.instance().createConfig();
        correct(c);
        ILoadedConfig lc = new ILoadedConfig() {
            public CommentedConfig config() { return c; }
            public void save() {
                try {
                    if (file.getParent() != null) Files.createDirectories(file.getParent());
                    TomlFormat.instance().createWriter().write(c, file, WritingMode.REPLACE);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
        lc.save();
        acceptConfig(lc);
    }

    /** Stand-in helper: the values in the order they were defined (listed by the config screen). */
    public List<ConfigValue<?>> values() { return List.copyOf(values); }

    /** Stand-in helper: the config handed over by load or acceptConfig, or null before. */
    public ILoadedConfig loadedConfig() { return loaded; }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (!Objects.equals(v.fix(raw), raw)) return false;
        }
        return true;
    }

    @Override
    public int correct(CommentedConfig config) {
        int fixed = 0;
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            Object good = v.fix(raw);
            if (!Objects.equals(good, raw)) {
                config.set(v.path, good);
                fixed++;
            }
            if (v.comment != null) config.setComment(v.path, v.comment);
        }
        return fixed;
    }

    @Override
    public void acceptConfig(ILoadedConfig config) {
        loaded = config;
        data = config == null ? CommentedConfig.inMemory() : config.config();
    }

    public static class Builder {
        private final List<String> stack = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment;

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder push(String name) {
            stack.add(name);
            return this;
        }

        public Builder pop() {
            stack.remove(stack.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value, String extra) {
            value.path = new ArrayList<>(stack);
            value.path.add(name);
            List<String> lines = new ArrayList<>();
            if (comment != null) lines.addAll(Arrays.asList(comment));
            if (extra != null) lines.add(extra);
            value.comment = lines.isEmpty() ? null : String.join("\n", lines);
            comment = null;
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            String allowed = Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            return add(path, new EnumValue<>(defaultValue), "Allowed Values: " + allowed);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // The newElementSupplier argument is ignored in this stub, while NeoForge keeps it so
            // that its config screen can create a new element when one is added to the list.
            return add(path, new ListValue<>(defaultValue, elementValidator), null);
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            return Pair.of(holder, build());
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        List<String> path;
        String comment;
        ModConfigSpec spec;

        ConfigValue(T defaultValue) { this.defaultValue = defaultValue; }

        /** The stored form of a raw file value: itself when valid, a fixed copy, or the default. */
        @SuppressWarnings("unchecked")
        Object fix(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw) ? raw : store((T) defaultValue);
        }

        Object store(T value) { return value; }

        @SuppressWarnings("unchecked")
        T read(Object stored) { return (T) stored; }

        @Override
        public T get() {
            // Before a config is loaded, and also when the stored value fails its check, this
            // returns the default, unlike NeoForge, whose get throws an IllegalStateException when
            // no config is loaded yet.
            Object raw = spec == null ? null : spec.data.get(path);
            if (raw == null || !Objects.equals(fix(raw), raw)) return defaultValue;
            return read(raw);
        }

        /** Stand-in helper: whether the value fits this setting (type, range, allowed values). */
        public boolean accepts(T value) {
            return value != null && Objects.equals(fix(store(value)), store(value));
        }

        public void set(T value) {
            spec.data.set(path, store(value));
        }

        public void save() {
            if (spec.loaded != null) spec.loaded.save();
        }

        public T getDefault() { return defaultValue; }

        public List<String> getPath() { return path; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object fix(Object raw) {
            if ((raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                    && ((Number) raw).longValue() <= max) return ((Number) raw).intValue();
            return getDefault();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object fix(Object raw) {
            if (raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max) return n.doubleValue();
            return getDefault();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) { super(defaultValue); }

        @Override
        Object fix(Object raw) {
            for (T c : getDefault().getDeclaringClass().getEnumConstants()) {
                if (raw == c || (raw instanceof String s && s.equalsIgnoreCase(c.name()))) return c.name();
            }
            return getDefault().name();
        }

        @Override
        Object store(T value) { return value.name(); }

        @Override
        T read(Object stored) { return Enum.valueOf(getDefault().getDeclaringClass(), (String) stored); }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(defaultValue);
            this.elementValidator = elementValidator;
        }

        @Override
        Object fix(Object raw) {
            if (!(raw instanceof List<?> list)) return getDefault();
            return list.stream().allMatch(elementValidator) ? raw
                    : list.stream().filter(elementValidator).collect(Collectors.toList());
        }
    }
}
