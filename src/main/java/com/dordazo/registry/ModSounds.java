/*
 * Registers the mod's sound events under the "dordazo" namespace, each through the reg helper, and
 * groups the alert tones into one list. Every event uses the same string for its registry name and
 * its sound location, so each name must match an entry in the mod's sound definitions.
 */
package com.dordazo.registry;

import com.dordazo.DordaZo;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private ModSounds() {}

    /**
     * This must stay above every reg call: static fields initialize top to bottom, and reg would
     * otherwise call register on a null field.
     */
    public static final DeferredRegister<SoundEvent> REGISTER =
            DeferredRegister.create(Registries.SOUND_EVENT, "dordazo");

    private static Supplier<SoundEvent> reg(String name) {
        // createVariableRangeEvent gives an event whose hearing range grows with the volume it is
        // played at, rather than a fixed distance.
        return REGISTER.register(name, () -> SoundEvent.createVariableRangeEvent(DordaZo.id(name)));
    }

    public static final Supplier<SoundEvent> TORNADO_SIREN = reg("tornado_siren");
    /**
     * Names are used exactly as written, so this one becomes "dordazo:normalwind" with no
     * underscore.
     */
    public static final Supplier<SoundEvent> NORMAL_WIND = reg("normalwind");
    public static final Supplier<SoundEvent> HIGH_WIND = reg("highwind");
    public static final Supplier<SoundEvent> LIGHT_RAIN = reg("lightrain");
    public static final Supplier<SoundEvent> HEAVY_RAIN = reg("heavyrain");
    public static final Supplier<SoundEvent> TORNADO_WIND = reg("tornadowind");
    // EAS emergency tones.
    public static final Supplier<SoundEvent> EAS_WATCH        = reg("eas_watch");
    public static final Supplier<SoundEvent> EAS_WARNING      = reg("eas_warning");
    public static final Supplier<SoundEvent> EAS_EMERGENCY    = reg("eas_emergency");
    public static final Supplier<SoundEvent> EAS_CATASTROPHE  = reg("eas_catastrophe");
    public static final Supplier<SoundEvent> EAS_CLEAR        = reg("eas_clear");
    // Tropical and cyclone alert tones.
    public static final Supplier<SoundEvent> EAS_TROPICAL_WATCH   = reg("eas_tropical_watch");
    public static final Supplier<SoundEvent> EAS_TROPICAL_WARNING = reg("eas_tropical_warning");
    public static final Supplier<SoundEvent> EAS_CYCLONE_WATCH    = reg("eas_cyclone_watch");
    public static final Supplier<SoundEvent> EAS_CYCLONE_WARNING  = reg("eas_cyclone_warning");
    public static final Supplier<SoundEvent> EAS_CYCLONE_CATASTROPHE = reg("eas_cyclone_catastrophe");
    /**
     * Holds the ten EAS tones, in declaration order, as an immutable list. It sits after them
     * because List.of throws on a null element.
     */
    public static final List<Supplier<SoundEvent>> EAS_TONES = List.of(
            EAS_WATCH, EAS_WARNING, EAS_EMERGENCY, EAS_CATASTROPHE, EAS_CLEAR,
            EAS_TROPICAL_WATCH, EAS_TROPICAL_WARNING, EAS_CYCLONE_WATCH, EAS_CYCLONE_WARNING, EAS_CYCLONE_CATASTROPHE);
    // Thunder sounds.
    public static final Supplier<SoundEvent> THUNDER_FAR  = reg("thunder_far");
    public static final Supplier<SoundEvent> THUNDER_CLOSE = reg("thunder_close");
}
