package com.dordazo.block;

import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModBlockEntities;
import com.dordazo.registry.ModSounds;
import com.dordazo.weather.WeatherManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Monitors the EAS status at the block's position and plays a level‑dependent
 * siren when the status changes.
 */
public class EasRadioBlockEntity extends BlockEntity {
    private static final int CHECK_INTERVAL = 20; // 1 sec
    /** Consecutive matching samples required before a change sounds (0 sounds immediately). */
    private static int confirmChecks() { return WeatherConfig.easConfirmSeconds(); }
    private int level; // last announced status code, 0 clear … 9
    // "status must be sustained" debounce state.
    private int pending;
    /**
     * pending is the candidate status; pendingCount counts consecutive checks that saw it.
     */
    private int pendingCount;
    private int cooldown;

    public EasRadioBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EAS_RADIO.get(), pos, state);
    }

    public void serverTick(Level lvl, BlockPos pos) {
        // cooldown starts at 0, so the first tick checks at once.
        if (--cooldown > 0) return; // 1/sec is plenty for an emergency siren
        cooldown = CHECK_INTERVAL;
        if (!(lvl instanceof ServerLevel server)) return;
        WeatherManager mgr = WeatherManager.get(server);
        int now = mgr.easStatusAt(server, pos.getX() + 0.5, pos.getZ() + 0.5);
        // Debounce: a changed status must be sustained for N consecutive
        // checks before it sounds.
        if (now == level) { pendingCount = 0; return; }
        // Example with need 3: checks one second apart give counts 1, 2, 3, and the third check
        // sounds. A return to the announced status resets the count.
        int need = confirmChecks();
        if (need > 0) {
            if (now != pending) { pending = now; pendingCount = 0; }
            if (++pendingCount < need) return;
        }
        pendingCount = 0;
        // Each status code has its own sound; anything else is the all-clear.
        SoundEvent tone = now == 4 ? ModSounds.EAS_CATASTROPHE.get()
                : now == 3 ? ModSounds.EAS_EMERGENCY.get()
                : now == 2 ? ModSounds.EAS_WARNING.get()
                : now == 1 ? ModSounds.EAS_WATCH.get()
                : (now == 5 ? ModSounds.EAS_TROPICAL_WATCH.get()
                : now == 6 ? ModSounds.EAS_TROPICAL_WARNING.get()
                : now == 7 ? ModSounds.EAS_CYCLONE_WATCH.get()
                : now == 8 ? ModSounds.EAS_CYCLONE_WARNING.get()
                : now == 9 ? ModSounds.EAS_CYCLONE_CATASTROPHE.get()
                : ModSounds.EAS_CLEAR.get());
        // Recording the status before playing, and saving it, keeps a reload from replaying a
        // siren for a status already announced.
        level = now;
        setChanged();
        // A null player means every nearby player hears it. Volume 4 widens the audible range
        // beyond a normal block sound.
        lvl.playSound(null, pos, tone, SoundSource.BLOCKS, 4f, 1.0f);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Only the announced status is saved. A debounce in progress restarts after a reload.
        level = tag.getInt("level");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("level", level);
    }
}
