// Stand-in for Minecraft's LevelChunkSection (net.minecraft.world.level.chunk): 16x16x16 block states with a palette.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final List<BlockState> palette = new ArrayList<>();
    private short[] data;
    private int nonAir;

    public LevelChunkSection(BlockState fill) {
        palette.add(fill);
        nonAir = fill.isAir() ? 0 : 4096;
    }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState getBlockState(int x, int y, int z) {
        return palette.get(data == null ? 0 : data[index(x, y, z)]);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = palette.get(data == null ? 0 : data[i]);
        if (old == state) return old;
        int id = palette.indexOf(state);
        if (id < 0) {
            id = palette.size();
            palette.add(state);
        }
        if (data == null) data = new short[4096];
        data[i] = (short) id;
        if (old.isAir() != state.isAir()) nonAir += state.isAir() ? -1 : 1;
        return old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }

    /** True if some state in the palette matches (the palette may hold states no longer present). */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (BlockState s : palette) if (test.test(s)) return true;
        return false;
    }

    /** Stand-in helper for saving: the palette and the per-block palette indices (null when uniform). */
    public List<BlockState> palette() { return palette; }

    public short[] data() { return data; }

    /** Stand-in helper for loading. */
    public void load(List<BlockState> states, short[] indices) {
        palette.clear();
        palette.addAll(states);
        data = indices;
        nonAir = 0;
        for (int i = 0; i < 4096; i++) if (!palette.get(data == null ? 0 : data[i]).isAir()) nonAir++;
    }
}
