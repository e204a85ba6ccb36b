package com.dordazo.block;

import com.dordazo.registry.ModBlockEntities;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Samples the local wind speed (m/s) at the block location once per second
 * and syncs it to clients when it changes noticeably.
 */
public class AnemometerBlockEntity extends BlockEntity {
    private static final int UPDATE_INTERVAL = 20; // 1 sec
    private float windMs;
    private int timer;
    /** Client-side only: accumulated cup-spin angle. Never persisted or sent
     *  over the network. */
    public float spin;

    public AnemometerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANEMOMETER.get(), pos, state);
    }

    public float getWindMs() { return windMs; }

    /**
     * Called every server tick. The timer starts at 0, so the first call measures at once, then
     * every 20 ticks.
     */
    public void serverTick(Level level, BlockPos pos) {
        if (--timer > 0) return;
        timer = UPDATE_INTERVAL;
        float measured = 0f;
        // A sheltered position reads 0 m/s, and that drop can itself pass the hysteresis and sync.
        if (SkyExposure.isOpen(level, pos)) { // only measure wind under open sky
            // The cast relies on serverTick only ever running on a server level.
            WeatherManager mgr = WeatherManager.get((ServerLevel) level);
            measured = (float) WindEngine.localWindMs(mgr, pos.getX() + 0.5,
                    pos.getZ() + 0.5, level.getGameTime());
        }
        // Hysteresis: only update and send a packet if wind changed by > 0.15 m/s.
        if (Math.abs(measured - windMs) > 0.15f) {
            windMs = measured;
            setChanged();
            // Flag 3 notifies neighbours and sends the update to clients, which receive
            // getUpdatePacket's data.
            level.sendBlockUpdated(pos, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, so old saves start calm.
        windMs = tag.getFloat("windMs");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("windMs", windMs);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // windMs is added here so clients get the current reading both on chunk load and on each
        // update packet.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putFloat("windMs", windMs);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
