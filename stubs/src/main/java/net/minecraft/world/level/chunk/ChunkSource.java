// Stand-in for Minecraft's ChunkSource (net.minecraft.world.level.chunk): where a level gets its chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.chunk.status.ChunkStatus;
import org.jetbrains.annotations.Nullable;

public abstract class ChunkSource implements AutoCloseable {
    @Nullable public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    @Nullable public LevelChunk getChunk(int x, int z, boolean load) { return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, load); }

    /** The chunk if it is loaded, never loading one. */
    @Nullable public LevelChunk getChunkNow(int x, int z) { return getChunk(x, z, false); }

    public boolean hasChunk(int x, int z) { return getChunkNow(x, z) != null; }

    public abstract int getLoadedChunksCount();

    @Override public void close() {
    }
}
