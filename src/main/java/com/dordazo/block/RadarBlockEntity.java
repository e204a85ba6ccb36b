package com.dordazo.block;

import com.dordazo.client.radar.RadarMode;
import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Settings of a placed radar (range, mode, warnings), saved and sent to clients, plus the
 * client-side scan cache filled by RadarBlockEntityRenderer.
 */
public class RadarBlockEntity extends BlockEntity {

    /** 0 = not changed yet: the range follows radarDefaultRange. */
    private int range;
    private RadarMode mode = RadarMode.REFLECTIVITY;
    private boolean warnings = true;

    /** Client-side render cache, written by the renderer; never saved. */
    public int[] radarCache;
    public RadarMode radarCacheMode;
    public int radarCacheRange;
    public long radarLastScan;

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.RADAR.get(), pos, state);
    }

    protected RadarBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Width of the plate in blocks. */
    public int spanBlocks() { return 4; }

    /** Cells per side of the plate's grid. */
    public int gridSize() { return 32; }

    /** Ranges the in-game control steps through, rising. */
    protected int[] rangePresets() {
        return new int[]{128, 256, 512, 1024, 2048};
    }

    public int getRange() {
        return range > 0 ? range : WeatherConfig.radarDefaultRange();
    }

    public RadarMode getMode() { return mode; }

    public boolean showWarnings() { return warnings; }

    /** Steps to the next preset above the current range, wrapping to the smallest. */
    int nextRange() {
        int[] presets = rangePresets();
        int cur = getRange();
        int next = presets[0];
        for (int p : presets) {
            if (p > cur) { next = p; break; }
        }
        range = next;
        setChanged();
        return next;
    }

    RadarMode nextMode() {
        mode = mode.next();
        setChanged();
        return mode;
    }

    boolean toggleWarnings() {
        warnings = !warnings;
        setChanged();
        return warnings;
    }

    private void write(CompoundTag tag) {
        tag.putInt("range", range);
        tag.putInt("mode", mode.ordinal());
        tag.putBoolean("warnings", warnings);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        range = tag.getInt("range");
        mode = RadarMode.byId(tag.getInt("mode"));
        // A missing key keeps warnings on.
        warnings = !tag.contains("warnings") || tag.getBoolean("warnings");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        write(tag);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The renderer runs on the client, so the settings travel in the update tag.
        CompoundTag tag = super.getUpdateTag(registries);
        write(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
