/*
 * Every ten server ticks, this turns the local wind speed at the centre of the block into a power
 * level. 30 m/s or more gives 15, and a block without open sky gives 0. Neighbours are notified
 * and the block entity is marked dirty only when the level changes. Only power is saved, so the
 * timer starts again at zero after loading.
 */
package com.dordazo.block;

import com.dordazo.registry.ModBlockEntities;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WindSensorBlockEntity extends BlockEntity {

    /** Wind speed (m/s) that maps to full redstone output (15). */
    private static final float MAX_WIND_MS = 30f;
    private static final int UPDATE_INTERVAL = 10;

    private int power;
    private int timer;

    public WindSensorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WIND_SENSOR.get(), pos, state);
    }

    /** Redstone strength 0..15 driven by local wind speed. */
    public int getPower() {
        return power;
    }

    /** Server tick: measures local wind speed and updates the redstone output. */
    public void serverTick(Level level, BlockPos pos) {
        // timer starts at 0, so the first tick after placement or loading measures at once.
        if (--timer > 0) return;
        timer = UPDATE_INTERVAL;

        int newPower = 0;
        if (SkyExposure.isOpen(level, pos)) {
            // The cast assumes serverTick only runs on a server level.
            WeatherManager mgr = WeatherManager.get((ServerLevel) level);
            float wind = (float) WindEngine.localWindMs(mgr, pos.getX() + 0.5, pos.getZ() + 0.5,
                    level.getGameTime());
            // For example, 15 m/s gives round(7.5) = 8. Readings of 30 m/s and above are clamped
            // to 15, and anything under 1 m/s rounds to 0.
            newPower = Mth.clamp(Math.round(wind / MAX_WIND_MS * 15f), 0, 15);
        }

        // If the level is unchanged, neighbours are not notified on every interval.
        if (newPower != power) {
            power = newPower;
            setChanged();
            level.updateNeighborsAt(pos, getBlockState().getBlock());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        power = tag.getInt("power");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("power", power);
    }
}
