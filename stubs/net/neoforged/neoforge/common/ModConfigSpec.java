// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    @Override
    public void loadDefaults() {
        // Every value goes back to its default, dropping anything set() wrote earlier; NeoForge
        // instead loads the values from the config file.
        for (ConfigValue<?> v : values) v.reset();
        loaded = true;
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The lines are ignored here; NeoForge attaches them as the comment on the next defined
         * value.
         */
        public Builder comment(String... lines) {
            return this;
        }

        public BooleanValue define(String path, boolean def) {
            return add(new BooleanValue(path, def));
        }

        public IntValue defineInRange(String path, int def, int min, int max) {
            checkRange(path, def, min, max);
            return add(new IntValue(path, def));
        }

        public DoubleValue defineInRange(String path, double def, double min, double max) {
            checkRange(path, def, min, max);
            return add(new DoubleValue(path, def));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String path = ((ConfigValue<?>) value).path;
            for (ConfigValue<?> v : values)
                if (v.path.equals(path)) throw new IllegalArgumentException("Duplicate config value " + path);
            values.add(value);
            return value;
        }

        private static void checkRange(String path, double def, double min, double max) {
            if (def < min || def > max) throw new IllegalArgumentException("Default of " + path + " is out of range");
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        void reset() {
            value = defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) {
            super(path, def);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def) {
            super(path, def);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def) {
            super(path, def);
        }
    }
}
