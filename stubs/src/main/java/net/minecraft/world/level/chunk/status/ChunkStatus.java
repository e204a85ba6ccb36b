// Stand-in for Minecraft's ChunkStatus (net.minecraft.world.level.chunk.status): chunks here are always FULL.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
