// Stand-in for Minecraft's ByteBufferBuilder (com.mojang.blaze3d.vertex): only its capacity is kept.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }
    public void clear() {}
    public void discard() {}
    @Override public void close() {}
}
