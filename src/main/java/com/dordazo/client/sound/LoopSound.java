/*
 * A looping, listener-relative bed with no attenuation whose volume glides each tick toward a
 * target that other code sets.
 */
package com.dordazo.client.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class LoopSound extends AbstractTickableSoundInstance {

    /**
     * This is the level the volume eases toward; it is written from outside and read in tick.
     */
    public volatile float target = 0.0f;

    public LoopSound(SoundEvent sound) {
        super(sound, SoundSource.WEATHER, RandomSource.create());
        this.looping = true;
        this.delay = 0;
        this.volume = 0.001f;
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    @Override
    public void tick() {
        // Each tick closes 6% of the gap to target; for example, going from 0.001 toward 1.0 gives
        // about 0.061 after the first tick. The volume is kept within [0.001, 1].
        volume += (target - volume) * 0.06f;
        if (volume < 0.001f) volume = 0.001f;
        if (volume > 1.0f) volume = 1.0f;
    }
}
