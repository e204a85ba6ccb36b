/*
 * Every ten server ticks, this samples local wind speed at the centre of the block and keeps the
 * latest reading and the highest reading so far. Unlike the sensors, it samples with or without
 * open sky. Only the peak is saved, and only a new peak marks the block entity dirty. After
 * loading, windMs reads 0 until the next sample.
 */
package com.dordazo.block;

import com.dordazo.registry.ModBlockEntities;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TornadoProbeBlockEntity extends BlockEntity {

    private static final int SAMPLE_INTERVAL = 10;

    /** Current local wind speed (m/s). */
    private float windMs;
    /** Peak wind this probe has ever recorded (m/s); persisted. */
    private float peakMs;

    /**
     * Starts at 0 and is not saved, so the first tick after placement or loading samples at once.
     */
    private int cooldown;

    public TornadoProbeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TORNADO_PROBE.get(), pos, state);
    }

    public float getWindMs() { return windMs; }

    public float getPeakMs() { return peakMs; }

    /** Server tick: samples wind speed and tracks the peak. */
    public void serverTick(Level level, BlockPos pos) {
        if (--cooldown > 0) return;
        cooldown = SAMPLE_INTERVAL;

        if (level instanceof ServerLevel server) {
            WeatherManager mgr = WeatherManager.get(server);
            windMs = (float) WindEngine.localWindMs(mgr, pos.getX() + 0.5, pos.getZ() + 0.5,
                    level.getGameTime());
            // For example, readings of 12, 18 and 15 leave peakMs at 18. Only the rise to 18 calls
            // setChanged.
            if (windMs > peakMs) {
                peakMs = windMs;
                setChanged();
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag with no "peak" entry gives 0, so the first positive reading becomes the peak.
        peakMs = tag.getFloat("peak");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("peak", peakMs);
    }
}
