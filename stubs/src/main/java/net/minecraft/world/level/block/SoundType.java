// Stand-in for Minecraft's SoundType (net.minecraft.world.level.block): a block's break/step/place sounds.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = of(SoundEvents.STONE);
    public static final SoundType WOOD = of(SoundEvents.WOOD);
    public static final SoundType GRAVEL = of(SoundEvents.GRAVEL);
    public static final SoundType GRASS = of(SoundEvents.GRASS);
    public static final SoundType METAL = new SoundType(1f, 1.5f, SoundEvents.METAL[0], SoundEvents.METAL[1],
            SoundEvents.METAL[2], SoundEvents.METAL[3], SoundEvents.METAL[4]);
    public static final SoundType GLASS = of(SoundEvents.GLASS);
    public static final SoundType WOOL = of(SoundEvents.WOOL);
    public static final SoundType SAND = of(SoundEvents.SAND);
    public static final SoundType SNOW = of(SoundEvents.SNOW);
    public static final SoundType POLISHED_DEEPSLATE = of(SoundEvents.POLISHED_DEEPSLATE);
    public static final SoundType DEEPSLATE = of(SoundEvents.DEEPSLATE);

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(SoundEvent[] s) { return new SoundType(1f, 1f, s[0], s[1], s[2], s[3], s[4]); }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    /**
     * Only the break sound has a getter here, so the step, place, hit and fall sounds are stored
     * but cannot be read; Minecraft's SoundType has a getter for each.
     */
    public SoundEvent getBreakSound() { return breakSound; }
}
