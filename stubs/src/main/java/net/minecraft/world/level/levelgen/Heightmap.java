// Stand-in for Minecraft's Heightmap (net.minecraft.world.level.levelgen): per column, the first free y above the top matching block.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    /**
     * Heights are plain ints here, where Minecraft packs them, relative to the minimum build
     * height, into a BitStorage.
     */
    private final int[] data = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(data, chunk.getMinBuildHeight());
    }

    public int getFirstAvailable(int x, int z) { return data[(z & 15) << 4 | (x & 15)]; }

    public void setHeight(int x, int z, int firstFree) { data[(z & 15) << 4 | (x & 15)] = firstFree; }

    /** Updates the column after the block at (x, y, z) became {@code state}; true if the height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int first = getFirstAvailable(x, z);
        if (y <= first - 2) return false;
        if (type.isOpaque().test(state)) {
            if (y >= first) {
                setHeight(x, z, y + 1);
                return true;
            }
            return false;
        }
        if (first - 1 != y) return false;
        setHeight(x, z, scanDown(x, z, y - 1));
        return true;
    }

    /** Stand-in helper: recomputes every column from the chunk's blocks. */
    public void prime() {
        int top = chunk.getMaxBuildHeight() - 1;
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) setHeight(x, z, scanDown(x, z, top));
    }

    private int scanDown(int x, int z, int fromY) {
        int min = chunk.getMinBuildHeight();
        LevelChunkSection[] sections = chunk.getSections();
        for (int y = fromY; y >= min; y--) {
            LevelChunkSection s = sections[chunk.getSectionIndex(y)];
            if (s.hasOnlyAir()) {
                y = ((y >> 4) << 4);
                continue;
            }
            if (type.isOpaque().test(s.getBlockState(x, y, z))) return y + 1;
        }
        return min;
    }

    /**
     * Lacks the serialization keys and usage categories that Minecraft's Heightmap.Types carries;
     * only the predicates are kept.
     */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !(s.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
