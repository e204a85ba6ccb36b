// Stand-in for NeoForge's ChunkEvent (net.neoforged.neoforge.event.level).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk) {
        super(chunk instanceof LevelChunk lc ? lc.getLevel() : null);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() { return chunk; }

    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped; NeoForge's Load event reports it through isNewChunk.
         */
        public Load(ChunkAccess chunk, boolean newChunk) { super(chunk); }
    }
}
