// Stand-in for Minecraft's StateHolder (net.minecraft.world.level.block.state): an immutable set of property values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) {
        Map<Comparable<?>, S> row = neighbours.get(p);
        if (row == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        S s = row.get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        return s;
    }

    @SuppressWarnings("unchecked")
    private S self() { return (S) this; }

    /** Called once by StateDefinition with every state of the owner. */
    void fillNeighbours(Collection<S> all) {
        Map<Property<?>, Map<Comparable<?>, S>> n = new HashMap<>();
        for (S other : all) {
            Map<Property<?>, Comparable<?>> ov = ((StateHolder<?, ?>) other).values;
            for (Property<?> p : values.keySet()) {
                boolean rest = true;
                for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet())
                    if (e.getKey() != p && !e.getValue().equals(ov.get(e.getKey()))) rest = false;
                if (rest) n.computeIfAbsent(p, k -> new HashMap<>()).put(ov.get(p), other);
            }
        }
        neighbours = n;
    }

    @Override public String toString() {
        if (values.isEmpty()) return owner.toString();
        return owner + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
