// Stand-in for Minecraft's MappedRegistry (net.minecraft.core): the one Registry implementation.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();
    @Nullable private Runnable bootstrap;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Stand-in helper: runs once, at the first lookup, to fill the vanilla entries. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Runnable bootstrap) {
        this.key = key;
        this.bootstrap = bootstrap;
    }

    private void boot() {
        Runnable b = bootstrap;
        if (b != null) {
            bootstrap = null;
            b.run();
        }
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration is accepted at any time and only a repeated location is rejected; the same
     * value under a second key is kept, and byValue then points to the later key. Minecraft's
     * MappedRegistry also throws on a duplicate value and once the registry is frozen.
     */
    @Override public synchronized Holder.Reference<T> registerEntry(ResourceKey<T> k, T value) {
        if (byLocation.containsKey(k.location())) throw new IllegalStateException("Duplicate registration " + k);
        Holder.Reference<T> ref = new Holder.Reference<>(this, k, value);
        byLocation.put(k.location(), ref);
        byValue.put(value, ref);
        values.add(value);
        return ref;
    }

    @Override @Nullable public T get(@Nullable ResourceLocation id) {
        boot();
        Holder.Reference<T> r = id == null ? null : byLocation.get(id);
        return r == null ? null : r.value();
    }
    @Override @Nullable public T get(@Nullable ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    @Override @Nullable public ResourceLocation getKey(T value) {
        boot();
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().location();
    }
    @Override public boolean containsKey(ResourceLocation id) { boot(); return byLocation.containsKey(id); }
    @Override public boolean containsKey(ResourceKey<T> k) { return containsKey(k.location()); }
    @Override public Set<ResourceLocation> keySet() { boot(); return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Stream<T> stream() { boot(); return new ArrayList<>(values).stream(); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return getHolder(k.location()); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { boot(); return Optional.ofNullable(byLocation.get(id)); }

    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        boot();
        List<Holder<T>> out = new ArrayList<>();
        for (T t : tags.getOrDefault(tag, Set.of())) out.add(byValue.get(t) != null ? byValue.get(t) : Holder.direct(t));
        return out;
    }
    @Override public boolean isInTag(T value, TagKey<T> tag) {
        boot();
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }
    @Override public synchronized void bindTag(TagKey<T> tag, List<T> members) {
        tags.put(tag, new LinkedHashSet<>(members));
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
