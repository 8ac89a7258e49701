// Stand-in for Forge's ForgeConfigSpec (not the real one): each value's path, default and bounds; get() gives the value in force.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Takes each value from the config; one that is missing or not valid keeps its default, as Forge corrects it. */
    public void load(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) value.load(config.get(value.path));
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment is dropped in this stub. Forge's builder keeps it for the next value and
         * writes it into the config file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, o -> o instanceof Boolean b ? b : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, o -> o instanceof Integer i && i >= min && i <= max ? i : null));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, o -> o instanceof Double d && d >= min && d <= max ? d : null));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue, o -> {
                for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equals(o)) return constant;
                }
                return null;
            }));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        /** The value that a config's raw value stands for, or null when it is not valid. */
        private final Function<Object, T> parse;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<Object, T> parse) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parse = parse;
            this.value = defaultValue;
        }

        void load(Object raw) {
            T parsed = raw == null ? null : parse.apply(raw);
            value = parsed == null ? defaultValue : parsed;
        }

        public T get() {
            return value;
        }

        /**
         * Replaces only the value held in memory. Forge's set writes the value into the backing
         * config.
         */
        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, Function<Object, Boolean> parse) {
            super(path, defaultValue, parse);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, Function<Object, Integer> parse) {
            super(path, defaultValue, parse);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, Function<Object, Double> parse) {
            super(path, defaultValue, parse);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue, Function<Object, E> parse) {
            super(path, defaultValue, parse);
        }
    }
}
