// Stand-in for Minecraft's ChunkAccess (net.minecraft.world.level.chunk): sections, heightmaps and block entities of a column.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import org.jetbrains.annotations.Nullable;

/**
 * Every heightmap type gets a Heightmap at construction and getBlockState reads the sections
 * directly in this stub, while in Minecraft the heightmap map starts empty and gains entries on
 * demand, and getBlockState is left to subclasses.
 */
public abstract class ChunkAccess extends AttachmentHolder implements LevelHeightAccessor {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected volatile boolean unsaved;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = pos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(Blocks.AIR.defaultBlockState());
        for (Heightmap.Types t : Heightmap.Types.values()) heightmaps.put(t, new Heightmap(this, t));
    }

    public ChunkPos getPos() { return chunkPos; }
    public LevelChunkSection[] getSections() { return sections; }
    @Override public int getMinBuildHeight() { return levelHeightAccessor.getMinBuildHeight(); }
    @Override public int getHeight() { return levelHeightAccessor.getHeight(); }

    /** The y of the top block matching the heightmap type (one below the first free y). */
    public int getHeight(Heightmap.Types type, int x, int z) { return heightmaps.get(type).getFirstAvailable(x & 15, z & 15) - 1; }

    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(y)].getBlockState(pos.getX(), y, pos.getZ());
    }

    @Nullable public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean moving);

    @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
    public boolean isUnsaved() { return unsaved; }

    /** NeoForge: the level this chunk belongs to, if any. */
    @Nullable public abstract LevelAccessor getWorldForge();

    /** Stand-in helper: rebuilds every heightmap from the blocks (after generation or loading). */
    public void primeHeightmaps() {
        for (Heightmap h : heightmaps.values()) h.prime();
    }
}
