/*
 * Samples the cyclone's sustained wind along the x axis from a centre at the origin. The samples
 * check a calm eye, a peak at the radius of maximum wind, a decaying middle and zero beyond the
 * footprint. A direct check of the eye factor rounds this out.
 */
package com.dordazo.weather;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The cyclone wind profile that cyclone damage, sirens and the radar read (W5). */
class CycloneShapeTest {
    private static float wind(double px) {
        return CycloneShape.sustainedWindMsAt(0, 0, 600f, 40f, 1f, 60f, 1f, 0.3f, 0, px, 0);
    }

    @Test
    void calmEyeStrongWallNothingOutside() {
        float eye = wind(0), wall = wind(40 * CycloneShape.RMW_FACTOR), mid = wind(300);
        assertTrue(wall > eye * 2, "eyewall " + wall + " vs eye " + eye);
        assertTrue(wall > mid && mid > 0, "decays outward: " + wall + " > " + mid);
        assertEquals(0f, wind(700));
        assertEquals(0f, CycloneShape.eyeFactor(0, 0, 40f, 1f, 0, 0));
        assertEquals(1f, CycloneShape.eyeFactor(0, 0, 40f, 1f, 100, 0));
    }
}
