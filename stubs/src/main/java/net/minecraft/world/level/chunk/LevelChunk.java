// Stand-in for Minecraft's LevelChunk (net.minecraft.world.level.chunk): a loaded chunk of a level, with block-entity tickers.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import org.jetbrains.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, Ticker> tickers = new HashMap<>();
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override public LevelAccessor getWorldForge() { return level; }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public boolean isLoaded() { return loaded; }

    /** Stand-in helper: the chunk joins (its block entities start ticking) or leaves the level (they are removed). */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (loaded) {
            for (BlockEntity be : blockEntities.values()) {
                updateBlockEntityTicker(be);
                be.onLoad();
            }
        } else {
            for (Ticker t : tickers.values()) t.dead = true;
            tickers.clear();
            for (BlockEntity be : blockEntities.values()) be.setRemoved();
        }
    }

    @Override @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moving) {
        int y = pos.getY();
        LevelChunkSection section = sections[getSectionIndex(y)];
        if (section.hasOnlyAir() && state.isAir()) return null;
        int x = pos.getX() & 15, z = pos.getZ() & 15;
        BlockState old = section.setBlockState(x, y & 15, z, state);
        if (old == state) return null;
        Block block = state.getBlock();
        for (Heightmap h : heightmaps.values()) h.update(x, y, z, state);
        boolean hadEntity = old.hasBlockEntity();
        if (!level.isClientSide) {
            old.onRemove(level, pos, state, moving);
        } else if (!old.is(block) && hadEntity) {
            removeBlockEntity(pos);
        }
        if (hadEntity && !state.hasBlockEntity()) removeBlockEntity(pos);
        if (!section.getBlockState(x, y & 15, z).is(block)) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, moving);
        if (state.hasBlockEntity() && section.getBlockState(x, y & 15, z) == state) {
            BlockEntity be = blockEntities.get(pos);
            if (be != null && !be.getType().isValid(state)) {
                removeBlockEntity(pos);
                be = null;
            }
            if (be == null) {
                be = ((EntityBlock) block).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
                updateBlockEntityTicker(be);
            }
        }
        unsaved = true;
        return old;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
    }

    public void addAndRegisterBlockEntity(BlockEntity be) {
        setBlockEntity(be);
        if (blockEntities.get(be.getBlockPos()) == be) {
            updateBlockEntityTicker(be);
            be.onLoad();
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
        Ticker t = tickers.remove(pos);
        if (t != null) t.dead = true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateBlockEntityTicker(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // This reads the chunk's state at the position, while Minecraft takes the state stored on
        // the block entity.
        BlockState state = getBlockState(pos);
        BlockEntityTicker<?> ticker = loaded && state.getBlock() instanceof EntityBlock eb
                ? eb.getTicker(level, state, (BlockEntityType) be.getType()) : null;
        Ticker t = tickers.get(pos);
        if (ticker == null) {
            if (t != null) {
                t.dead = true;
                tickers.remove(pos);
            }
        } else if (t != null && t.be == be) {
            t.ticker = (BlockEntityTicker<BlockEntity>) ticker;
        } else {
            if (t != null) t.dead = true;
            t = new Ticker(be, (BlockEntityTicker<BlockEntity>) ticker);
            tickers.put(pos, t);
            level.addBlockEntityTicker(t);
        }
    }

    /** Stand-in helper: one ticking block entity, run by its level each tick until removed. */
    public final class Ticker {
        private final BlockEntity be;
        private BlockEntityTicker<BlockEntity> ticker;
        private boolean dead;

        Ticker(BlockEntity be, BlockEntityTicker<BlockEntity> ticker) {
            this.be = be;
            this.ticker = ticker;
        }

        public boolean isRemoved() { return dead || be.isRemoved() || !loaded; }

        /**
         * Here a tick needs only a state that fits the entity's type, while Minecraft also
         * requires the entity to be present and in a level and its position to be ticking, and it
         * turns failures into a crash report.
         */
        public void tick() {
            BlockPos pos = be.getBlockPos();
            BlockState state = getBlockState(pos);
            if (be.getType().isValid(state)) ticker.tick(level, pos, state, be);
        }
    }
}
