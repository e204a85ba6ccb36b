/*
 * Every ten server ticks, this samples precipitation at the centre of the block and turns it into
 * a power level from 0 to 15. If the block has no open sky, the level is 0. Neighbours are
 * notified and the block entity is marked dirty only when the level changes. Only power is saved,
 * so the timer starts again at zero after loading.
 */
package com.dordazo.block;

import com.dordazo.registry.ModBlockEntities;
import com.dordazo.weather.WeatherManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RainSensorBlockEntity extends BlockEntity {

    private static final int UPDATE_INTERVAL = 10;

    private int power;
    private int timer;

    public RainSensorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RAIN_SENSOR.get(), pos, state);
    }

    /** Redstone strength 0..15 driven by local precipitation. */
    public int getPower() {
        return power;
    }

    /** Server tick: samples local precipitation and updates the redstone output. */
    public void serverTick(Level level, BlockPos pos) {
        // timer starts at 0 and is not saved, so the first tick after placement or loading samples
        // at once, because --timer gives -1.
        if (--timer > 0) return;
        timer = UPDATE_INTERVAL;

        int newPower = 0;
        if (SkyExposure.isOpen(level, pos)) {
            // The cast assumes serverTick only runs on a server level.
            WeatherManager mgr = WeatherManager.get((ServerLevel) level);
            // For example, 0.5 gives round(7.5) = 8. A value of 0.98 rounds to 15 but is clamped
            // to 14, so 15 appears only at 0.999 or above.
            float precip = Mth.clamp(mgr.precipAt(pos.getX() + 0.5, pos.getZ() + 0.5), 0f, 1f);
            // Full 15 only at saturated precipitation.
            newPower = precip >= 0.999f ? 15 : Mth.clamp(Math.round(precip * 15f), 0, 14);
        }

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
