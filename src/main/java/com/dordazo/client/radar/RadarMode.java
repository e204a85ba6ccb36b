package com.dordazo.client.radar;

/**
 * What the Weather Radar is showing. {@link #REFLECTIVITY} is dBZ precipitation;
 * {@link #VELOCITY} is signed radial ground wind (inbound/outbound);
 * {@link #WIND_SPEED} is local ground-wind speed; and
 * {@link #CLOUD_COVERAGE} is the cloud-deck density.
 */
public enum RadarMode {
    /**
     * Declaration order is the id used by next() and byId(). Reordering changes which mode an id
     * selects.
     */
    REFLECTIVITY("Reflectivity"),
    VELOCITY("Velocity"),
    WIND_SPEED("Wind Speed"),
    CLOUD_COVERAGE("Cloud Coverage");

    public final String label;

    RadarMode(String label) {
        this.label = label;
    }

    /** Cycle to the next mode, wrapping around. */
    public RadarMode next() {
        RadarMode[] v = values();
        // The last mode wraps to the first.
        return v[(ordinal() + 1) % v.length];
    }

    /** Safe by-id lookup; out-of-range ids wrap around. */
    public static RadarMode byId(int id) {
        RadarMode[] v = values();
        // floorMod also wraps negatives: −1 gives CLOUD_COVERAGE.
        return v[Math.floorMod(id, v.length)];
    }
}
