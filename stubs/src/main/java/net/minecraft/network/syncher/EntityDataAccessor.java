// Stand-in for Minecraft's EntityDataAccessor (net.minecraft.network.syncher): id and kind of a synced field.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public int getId() { return id; }
    public EntityDataSerializer<T> getSerializer() { return serializer; }
}
