package com.dordazo.block;

import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModBlockEntities;
import com.dordazo.registry.ModSounds;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SirenBlockEntity extends BlockEntity {

    /**
     * Ticks to wait after starting the siren sound before the next cycle,
     * so a new sound isn't started while the current one is still playing.
     */
    private static final int CLIP_TICKS = 1565;

    /**
     * Not saved, so the threat check runs on the first tick after load.
     */
    private int cooldown;

    public SirenBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SIREN.get(), pos, state);
    }

    /** Server tick: trigger the warning sound while a tornado, cyclone or high wind is near. */
    public void serverTick(Level level, BlockPos pos) {
        if (--cooldown > 0) return;

        boolean threat = isThreatNearby(level, pos);
        if (threat) {
            level.playSound(null, pos, ModSounds.TORNADO_SIREN.get(), SoundSource.BLOCKS, 4.0f, 1.0f);
            // About 78 s at 20 ticks per second. The siren stays POWERED for this whole wait even
            // if the threat ends sooner.
            cooldown = CLIP_TICKS;
        } else {
            // With no threat, it checks again once a second.
            cooldown = 20;
        }
        setPowered(level, pos, threat);
    }

    /** Sets the block's POWERED state if it differs and notifies neighbours. */
    private void setPowered(Level level, BlockPos pos, boolean on) {
        BlockState state = level.getBlockState(pos);
        // The block may have been replaced since this entity ticked. Setting POWERED on a foreign
        // state would throw.
        if (!(state.getBlock() instanceof SirenBlock)) return;
        if (state.getValue(SirenBlock.POWERED) == on) return;
        // Flag 3 notifies neighbours and sends the new state to clients.
        level.setBlock(pos, state.setValue(SirenBlock.POWERED, on), 3);
        level.updateNeighborsAt(pos, state.getBlock());
        // The strong signal powers the blocks beside the siren, so their neighbours are told too.
        for (Direction d : Direction.values()) level.updateNeighborsAt(pos.relative(d), state.getBlock());
    }

    /** True if a tornado source is in range, a cyclone threatens this spot, or the wind here is high enough. */
    private boolean isThreatNearby(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return false;
        if (!WeatherConfig.weatherIn(level)) return false;

        WeatherManager mgr = WeatherManager.get(server);

        double range = WeatherConfig.sirenRange();
        double r2 = range * range;
        for (double[] tn : mgr.tornadoSources()) {
            // Only horizontal distance counts. It is measured from the block corner, with tn[0] as
            // x and tn[1] as z.
            double dx = tn[0] - pos.getX(), dz = tn[1] - pos.getZ();
            if (dx * dx + dz * dz <= r2) return true;
        }

        // A cyclone threatening this spot also counts.
        if (mgr.cycloneThreatAt(pos.getX(), pos.getZ())) return true;

        // Unlike the other checks, wind is sampled at the block corner rather than its centre.
        double[] w = WindEngine.windAt(mgr, pos.getX(), pos.getZ(), level.getGameTime());
        return WindEngine.speed(w) * 20.0 >= WeatherConfig.sirenWindThreshold();
    }
}
