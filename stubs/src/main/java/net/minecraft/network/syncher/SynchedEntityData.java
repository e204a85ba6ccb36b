// Stand-in for Minecraft's SynchedEntityData (net.minecraft.network.syncher): an entity's synced values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_REGISTRY = new HashMap<>();
    private final Entity entity;
    private final EntityDataAccessor<?>[] keys;
    private final Object[] values;

    private SynchedEntityData(Entity entity, EntityDataAccessor<?>[] keys, Object[] values) {
        this.entity = entity;
        this.keys = keys;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_REGISTRY) {
            int id = -1;
            Integer own = ID_REGISTRY.get(clazz);
            if (own != null) {
                id = own;
            } else {
                for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                    Integer parent = ID_REGISTRY.get(c);
                    if (parent != null) {
                        id = parent;
                        break;
                    }
                }
            }
            // No upper limit applies to ids here, whereas Minecraft throws once an id would go
            // above 254.
            ID_REGISTRY.put(clazz, ++id);
            return serializer.createAccessor(id);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return (T) values[key.id()];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!java.util.Objects.equals(values[key.id()], value)) {
            values[key.id()] = value;
            // No dirty flag is set and nothing is queued for sending; copyFrom stands in for
            // Minecraft's network transfer of changed values.
            entity.onSyncedDataUpdated(key);
        }
    }

    /** Stand-in helper: copies every value from another instance (server to client copy). */
    public void copyFrom(SynchedEntityData other) {
        for (int i = 0; i < values.length && i < other.values.length; i++) {
            if (other.values[i] != null && !java.util.Objects.equals(values[i], other.values[i])) {
                values[i] = copy(keys[i], other.values[i]);
                entity.onSyncedDataUpdated(keys[i]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Object copy(EntityDataAccessor<T> key, Object value) {
        return key.serializer().copy((T) value);
    }

    public static class Builder {
        private final Entity entity;
        private final Map<EntityDataAccessor<?>, Object> defined = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            for (EntityDataAccessor<?> k : defined.keySet())
                if (k.id() == key.id()) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            defined.put(key, value);
            return this;
        }

        public SynchedEntityData build() {
            int size = 0;
            for (EntityDataAccessor<?> k : defined.keySet()) size = Math.max(size, k.id() + 1);
            EntityDataAccessor<?>[] keys = new EntityDataAccessor<?>[size];
            Object[] values = new Object[size];
            // An id that is never defined leaves a null gap in both arrays, whereas Minecraft's
            // builder throws when any id up to the highest one is undefined.
            defined.forEach((k, v) -> {
                keys[k.id()] = k;
                values[k.id()] = v;
            });
            return new SynchedEntityData(entity, keys, values);
        }
    }
}
