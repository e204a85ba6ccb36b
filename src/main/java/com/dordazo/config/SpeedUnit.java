package com.dordazo.config;

/** Wind speed display/storage unit. The canonical internal unit is m/s. */
public enum SpeedUnit {
    MS(1.0F, "m/s"),
    MPH(2.23694F, "mph"),
    KMH(3.6F, "km/h");

    public final float factor; // metres per second -> this unit
    public final String label;

    SpeedUnit(float factor, String label) {
        this.factor = factor;
        this.label = label;
    }

    /**
     * Rounds to whole units. For example, 10 m/s in MPH is 22.3694, shown as "22 mph".
     */
    public String format(float metresPerSecond) {
        return String.format("%.0f %s", metresPerSecond * factor, label);
    }
}
