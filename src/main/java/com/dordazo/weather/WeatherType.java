package com.dordazo.weather;

/**
 * Categories of convective systems. They differ in tornado and hail potential, base
 * radius and central pressure drop.
 */
public enum WeatherType {

    // tornado, hail, base radius, low pressure (hPa)
    FAIR_WEATHER_CUMULUS(0.00f, 0.00f, 24, 1.0f),
    TOWERING_CUMULUS    (0.02f, 0.10f, 40, 3.0f),
    SQUALL_LINE         (0.35f, 0.40f, 140, 14.0f),
    SUPERCELL           (0.85f, 0.90f, 96, 22.0f);

    /** Tornado potential of this storm type; 0.30 and above counts as severe. */
    public final float tornadoPotential;
    public final float hailPotential;
    public final int baseRadius;
    /** Central pressure drop in hPa. */
    public final float lowPressureHpa;

    WeatherType(float tornadoPotential, float hailPotential, int baseRadius, float lowPressureHpa) {
        this.tornadoPotential = tornadoPotential;
        this.hailPotential = hailPotential;
        this.baseRadius = baseRadius;
        this.lowPressureHpa = lowPressureHpa;
    }

    public boolean isSevere() {
        return this.tornadoPotential >= 0.30f;
    }

    /**
     * Same 0.30 threshold as isSevere, so only SQUALL_LINE and SUPERCELL qualify.
     */
    public boolean canBeTornadic() {
        return this.tornadoPotential >= 0.30f;
    }

    public static WeatherType byId(int id) {
        WeatherType[] values = values();
        // floorMod wraps any id, including negatives, so -1 gives SUPERCELL and 4 gives
        // FAIR_WEATHER_CUMULUS.
        return values[Math.floorMod(id, values.length)];
    }
}
