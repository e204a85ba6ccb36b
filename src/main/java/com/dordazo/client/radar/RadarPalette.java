package com.dordazo.client.radar;

/**
 * Colour tables for the radar modes. All return packed ARGB.
 */
public final class RadarPalette {

    private RadarPalette() {}

    /** dBZ precipitation, 0..75 mapped to a reflectivity ramp. */
    public static int reflectivity(float precip) {
        // Checks run top-down, so the first threshold met wins.
        float dbz = precip * 75f;
        // 74.9 rather than 75 lets precip ≳ 0.9987 reach the top class despite float rounding.
        if (dbz >= 74.9f) return 0xFFFFFFFF;
        if (dbz >= 70f) return 0xFF9854C6;
        if (dbz >= 65f) return 0xFFBC00BC;
        if (dbz >= 60f) return 0xFFF800FD;
        if (dbz >= 55f) return 0xFFBD0000;
        if (dbz >= 50f) return 0xFFD40000;
        if (dbz >= 45f) return 0xFFFF0000;
        if (dbz >= 40f) return 0xFFFF9200;
        if (dbz >= 35f) return 0xFFE5BC00;
        if (dbz >= 30f) return 0xFFFFFF00;
        if (dbz >= 25f) return 0xFF008E00;
        if (dbz >= 20f) return 0xFF01C501;
        if (dbz >= 15f) return 0xFF02FD02;
        if (dbz >= 10f) return 0xFF0000F6;
        if (dbz >= 5f) return 0xFF019FF4;
        // Below 1 dBZ the pixel is fully transparent.
        if (dbz >= 1f) return 0xFF9AA0A6;
        return 0x00000000;
    }

    /** Surface wind speed in m/s, escalating from blue through yellow, orange and
     *  red to magenta and white. */
    public static int windSpeed(float ms) {
        // A single alpha for the ramp (calm = invisible).
        int a = 200;
        // Thresholds must stay in descending order, since the first match returns.
        if (ms >= 114.4f) return (a << 24) | 0xFFFFFF;
        if (ms >= 89.4f) return (a << 24) | 0xFFC8FF;
        if (ms >= 73.8f)  return (a << 24) | 0xE87FF0;
        if (ms >= 60.4f)  return (a << 24) | 0xB026D3;
        if (ms >= 49.2f)  return (a << 24) | 0xF800FD;
        if (ms >= 40.2f)  return (a << 24) | 0x9E0000;
        if (ms >= 31.3f)  return (a << 24) | 0xD40000;
        if (ms >= 24.6f)  return (a << 24) | 0xFF3B00;
        if (ms >= 17.9f)  return (a << 24) | 0xFF9200;
        if (ms >= 13.4f)  return (a << 24) | 0xE5BC00;
        if (ms >= 8.9f)  return (a << 24) | 0xFFFF00;
        if (ms >= 6.7f) return (a << 24) | 0x9ACD32;
        if (ms >= 4.5f) return (a << 24) | 0x50D000;
        if (ms >= 3.1f) return (a << 24) | 0x01A5C5;
        if (ms >= 1.5f) return (a << 24) | 0x1F6FE0;
        // Below 0.6 m/s the pixel is fully transparent.
        if (ms >= 0.6f) return 0x901D6FA8; // fainter alpha than the rest
        return 0x00000000;
    }

    /** Signed radial velocity, positive = away from the radar (outbound), negative
     *  = toward (inbound). Inbound is shaded green, outbound (and zero) red. */
    public static int velocity(float ms) {
        // Map |v| into [0,1) with a 12 m/s exponential scale.
        float a = Math.abs(ms);
        // 12 m/s gives 1 − e⁻¹ ≈ 0.63. The midpoint 0.5 falls at 12·ln 2 ≈ 8.3 m/s.
        float mag = 1f - (float) Math.exp(-a / 12f);
        float r, g, b;
        // Zero takes the outbound branch and yields a near-black, fully opaque pixel, not a
        // transparent one.
        if (ms < 0) { // inbound — near black → deep green → bright green
            if (mag < 0.5f) {
                float u = mag / 0.5f;
                r = lerp(6, 0, u);
                g = lerp(18, 160, u);
                b = lerp(6, 64, u);
            } else {
                float u = (mag - 0.5f) / 0.5f;
                r = lerp(0, 165, u);
                g = lerp(160, 255, u);
                b = lerp(64, 165, u);
            }
        } else { // outbound — near black → deep red → bright red
            if (mag < 0.5f) {
                float u = mag / 0.5f;
                r = lerp(18, 175, u);
                g = lerp(6, 34, u);
                b = lerp(6, 24, u);
            } else {
                float u = (mag - 0.5f) / 0.5f;
                r = lerp(175, 255, u);
                g = lerp(34, 175, u);
                b = lerp(24, 160, u);
            }
        }
        // mag stays below 1, so each channel stays within 0..255. The cast truncates.
        return 0xFF000000 | ((int) r << 16) | ((int) g << 8) | (int) b;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
