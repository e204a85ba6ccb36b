// Stand-in for Minecraft's GameRules (net.minecraft.world.level): named boolean/int rules, saved with the world.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Key<?> k : KEYS.values()) rules.put(k, k.create());
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) { return (T) rules.get(key); }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((k, v) -> tag.putString(k.getId(), v.serialize()));
        return tag;
    }

    public void loadFromTag(CompoundTag tag) {
        rules.forEach((k, v) -> { if (tag.contains(k.getId())) v.deserialize(tag.getString(k.getId())); });
    }

    private static Key<BooleanValue> bool(String id, boolean def) {
        Key<BooleanValue> k = new Key<>(id, () -> new BooleanValue(def));
        KEYS.put(id, k);
        return k;
    }

    private static Key<IntegerValue> integer(String id, int def) {
        Key<IntegerValue> k = new Key<>(id, () -> new IntegerValue(def));
        KEYS.put(id, k);
        return k;
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final java.util.function.Supplier<T> factory;

        Key(String id, java.util.function.Supplier<T> factory) { this.id = id; this.factory = factory; }
        public String getId() { return id; }
        T create() { return factory.get(); }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        abstract String serialize();
        abstract void deserialize(String s);
        @Override public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean v) { value = v; }
        public boolean get() { return value; }
        /**
         * The server argument is ignored, so setting a rule here notifies nothing, unlike
         * Minecraft, which runs the rule's change callback with it.
         */
        public void set(boolean v, @Nullable MinecraftServer server) { value = v; }
        @Override String serialize() { return Boolean.toString(value); }
        @Override void deserialize(String s) { value = Boolean.parseBoolean(s); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int v) { value = v; }
        public int get() { return value; }
        /**
         * As with the boolean rule, the server goes unused and no change callback runs.
         */
        public void set(int v, @Nullable MinecraftServer server) { value = v; }
        @Override String serialize() { return Integer.toString(value); }
        /**
         * Unparsable text leaves the old value here, where Minecraft's integer rule falls back to
         * 0.
         */
        @Override void deserialize(String s) { try { value = Integer.parseInt(s); } catch (NumberFormatException ignored) { } }
    }
}
