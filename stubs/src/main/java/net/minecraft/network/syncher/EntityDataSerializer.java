// Stand-in for Minecraft's EntityDataSerializer (net.minecraft.network.syncher): the value kind of a synced field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
