// Stand-in for Minecraft's SoundEvent (net.minecraft.sounds): a sound id with its audible range.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;

    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation id) { return new SoundEvent(id, Optional.empty()); }

    public ResourceLocation getLocation() { return location; }

    /** Distance at which the sound can be heard when played at this volume. */
    public float getRange(float volume) {
        return fixedRange.orElse(volume > 1f ? 16f * volume : 16f);
    }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
