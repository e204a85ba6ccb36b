/*
 * Every twenty server ticks, a vane with open sky measures the wind direction at its centre as an
 * angle in radians. When that angle differs from the stored one by more than 3 degrees, it stores
 * the new angle, marks the block entity dirty and sends a block update. The update tag and packet
 * carry windDir, so clients get the angle both on chunk load and on each change. renderDir and
 * renderInit are public fields that are neither saved nor synced.
 */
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
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WeatherVaneBlockEntity extends BlockEntity {

    private static final int UPDATE_INTERVAL = 20;

    /**
     * Wind direction (radians, atan2 of the wind vector's second and first
     * components), synced to the client for render rotation.
     */
    private float windDir;

    /**
     * Starts at 0, so the first tick after placement or loading measures at once.
     */
    private int timer;

    /** Client-side render angle (not persisted or synced). */
    public float renderDir;
    public boolean renderInit;

    public WeatherVaneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WEATHER_VANE.get(), pos, state);
    }

    public float getWindDir() {
        return windDir;
    }

    /**
     * Server tick: measures the wind direction at this vane's position
     * using the {@link WindEngine} field.
     */
    public void serverTick(Level level, BlockPos pos) {
        if (--timer > 0) return;
        timer = UPDATE_INTERVAL;

        // A covered vane keeps its last direction, unlike the sensors, which drop to 0.
        if (!SkyExposure.isOpen(level, pos)) return;
        WeatherManager mgr = WeatherManager.get((ServerLevel) level);
        double[] w = WindEngine.windAt(mgr, pos.getX() + 0.5, pos.getZ() + 0.5, level.getGameTime());
        // atan2 gives a value from -π to π, with w[0] as x and w[1] as y.
        float measured = (float) Math.atan2(w[1], w[0]);

        // Only sync when the measured direction differs by more than 3 degrees.
        if (Math.abs(Mth.degreesDifference((float) Math.toDegrees(measured), (float) Math.toDegrees(windDir))) > 3f) {
            this.windDir = measured;
            setChanged();
            // Flag 3 notifies neighbours and sends the change to clients, which then receive
            // getUpdatePacket.
            level.sendBlockUpdated(pos, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        windDir = tag.getFloat("windDir");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("windDir", windDir);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Without this entry, a client loading the chunk would start with a default angle of 0.
        tag.putFloat("windDir", windDir);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) fills the packet from getUpdateTag, so each update carries windDir.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
