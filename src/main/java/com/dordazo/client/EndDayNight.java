package com.dordazo.client;

/**
 * Holds the End's night factor and ambient level, both clamped to [0,1].
 */
public final class EndDayNight {

    private EndDayNight() {}

    /**
     * volatile makes a value stored by one thread visible to readers on another.
     */
    private static volatile float night; // 0 = day, 1 = night

    private static volatile float ambient;

    public static final float AMBIENT = 0.5f;

    /** Store the night factor, clamped to [0,1]. */
    public static void set(float effective) {
        // NaN fails both comparisons and is stored as is.
        night = effective < 0f ? 0f : (effective > 1f ? 1f : effective);
    }

    /** The stored night factor. */
    public static float get() {
        return night;
    }

    /** Store the ambient level, clamped to [0,1]. */
    public static void setAmbient(float a) {
        ambient = a < 0f ? 0f : (a > 1f ? 1f : a);
    }

    /** The stored ambient level. */
    public static float ambient() {
        return ambient;
    }
}
