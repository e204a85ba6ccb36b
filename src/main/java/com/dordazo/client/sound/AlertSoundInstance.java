/*
 * Plays a one-shot, non-looping sound at a fixed world position. Its volume is recomputed on every
 * tick from the listener's distance to that position, so the engine's own attenuation is switched
 * off.
 */
package com.dordazo.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public class AlertSoundInstance extends AbstractTickableSoundInstance {

    private final float loudness;
    private final float range;

    public AlertSoundInstance(SoundEvent sound, SoundSource source, float loudness, float range,
                              double x, double y, double z) {
        super(sound, source, SoundInstance.createUnseededRandom());
        this.loudness = loudness;
        this.range = range;
        this.x = x;
        this.y = y;
        this.z = z;
        this.looping = false;
        this.delay = 0;
        // With no engine attenuation, the falloff in computeVolume is the only thing that scales
        // the sound with distance.
        this.attenuation = Attenuation.NONE;
        this.volume = computeVolume();
    }

    /**
     * Volume falls linearly from loudness at the player's eyes to zero at range blocks. For
     * example, loudness 0.8, range 100 and distance 25 give 0.8 × 0.75 = 0.6. Past range the
     * falloff turns negative and is clamped to 0. With no player, only loudness is clamped.
     */
    private float computeVolume() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return Mth.clamp(loudness, 0.0f, 1.0f);
        double dx = x - player.getX();
        double dy = y - player.getEyeY();
        double dz = z - player.getZ();
        float falloff = 1.0f - (float) (Math.sqrt(dx * dx + dy * dy + dz * dz) / range);
        return Mth.clamp(loudness * falloff, 0.0f, 1.0f);
    }

    @Override
    public void tick() {
        // Recomputing each tick keeps the volume right while the player moves.
        volume = computeVolume();
    }
}
