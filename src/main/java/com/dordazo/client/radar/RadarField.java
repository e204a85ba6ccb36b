package com.dordazo.client.radar;

import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.config.WeatherConfig;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.network.CloudLayerSnapshot;
import com.dordazo.network.CycloneSnapshot;
import com.dordazo.network.SquallSnapshot;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.util.CloudNoise;
import com.dordazo.util.Noise;

import java.util.List;

/**
 * Samples the radar fields at a world (x, z) from the storm cells, squalls,
 * cyclones, tornadoes and wind field. All state comes from
 * {@link ClientWeatherState} snapshots.
 */
public final class RadarField {

    /**
     * Static helpers only. Every sampler reads its storm lists from ClientWeatherState snapshots,
     * or from the lists passed in.
     */
    private RadarField() {}

    /** Precipitation from tornado funnels. */
    public static float tornadoPrecip(List<TornadoSnapshot> torns, double x, double z) {
        float p = 0f;
        for (TornadoSnapshot t : torns) {
            // Reach is at least 40, or 5× the core radius, then scaled by noise so the rim is
            // ragged. For example, a core radius of 20 gives a base reach of 100.
            float reach = Math.max(40f, t.coreRadius() * 5f)
                    * (0.7f + 0.5f * Noise.fbm((float) x * 0.02f + 11f, (float) z * 0.02f, 3));
            double ddx = x - t.x(), ddz = z - t.z();
            double d = Math.sqrt(ddx * ddx + ddz * ddz);
            if (d >= reach) continue;
            // The funnel washes out toward the rim; two noise octaves break it up.
            float f = (float) (1 - d / reach);
            float n = Noise.fbm((float) x * 0.05f, (float) z * 0.05f, 4);
            float fine = Noise.fbm((float) x * 0.16f, (float) z * 0.16f, 3);
            float tex = 0.35f + 1.0f * n * (0.6f + 0.4f * fine);
            // Strength runs from 0.5 at the rim to 1.0 at the centre. Intensity is floored at 0.5
            // so weak funnels still show. Overlapping funnels take the maximum rather than a sum.
            p = Math.max(p, (0.5f + 0.5f * f) * Math.max(0.5f, t.intensity()) * tex);
        }
        // tex can exceed 1, so the result is clamped back to 0..1.
        return Math.min(1f, p);
    }

    /** Signed radial velocity (m/s) toward(−)/away(+) from the radar for tornado
     *  rotation. It is relative to {@code radarX, radarZ} while {@code x, z} is the
     *  pixel being coloured. Uses a Rankine profile, converted to the radial
     *  component along the ray from the radar through the pixel. */
    public static float tornadoRadialVelocity(List<TornadoSnapshot> torns, double radarX, double radarZ, double x, double z, double time) {
        float best = 0f;
        for (TornadoSnapshot t : torns) {
            double dx = x - t.x(), dz = z - t.z();
            double r = Math.sqrt(dx * dx + dz * dz);
            float reach = Math.max(40f, t.coreRadius() * 5f);
            // r < 0.001 is skipped because r is divided by below. This reach (5× core) is much
            // tighter than the 30× core + 160 used by windSpeed.
            if (r < 0.001 || r >= reach) continue;
            float rmax = t.coreRadius();
            // Rankine profile: linear inside the core, 1/r outside, and equal to peakWind at r =
            // rmax. With peakWind 60 and rmax 20, r = 10 and r = 40 both give 30.
            float w = (r <= rmax)
                    ? (float) (t.peakWind() * (r / rmax))
                    : (float) (t.peakWind() * (rmax / r));
            w *= (float) TornadoEntity.vortexRoughness(x, z, r, rmax, time);
            // CCW tangential velocity, reversed by cyclonic/anticyclonic spin.
            double s = t.swirl();
            // (-dz, dx) / r is the unit outward vector turned a quarter turn. swirl sets both the
            // direction and the scale.
            double tvx = -dz / r * w * s, tvz = dx / r * w * s;
            // Project onto the radar→pixel ray: + = away/outbound, − = toward/inbound.
            double rx = x - radarX, rz = z - radarZ;
            double rd = Math.sqrt(rx * rx + rz * rz);
            // A pixel on the dish has no ray direction, so it contributes nothing.
            if (rd < 0.001) continue;
            float radial = (float) ((tvx * rx + tvz * rz) / rd);
            // The largest magnitude wins and keeps its sign. On a tie, the earlier tornado is
            // kept.
            if (Math.abs(radial) > Math.abs(best)) best = radial;
        }
        return best;
    }

    /** Local surface wind speed (m/s) at (x, z): the directional wind field plus
     *  convective outflow, squall, cyclone and tornado vortex terms. Drives the
     *  Wind Speed mode. */
    public static float windSpeed(List<CloudLayerSnapshot> cells, List<TornadoSnapshot> torns,
                                   double x, double z, float baseAngle, float baseSpeed, double time) {
        // Directional fBm wind.
        float ang = CloudField.localWindAngle(baseAngle, x, z, time);
        float sf = CloudField.windSpeedFactor(x, z, time);
        double wx = Math.cos(ang) * baseSpeed * sf;
        double wz = Math.sin(ang) * baseSpeed * sf;
        // World gustiness.
        float wt = (float) (time * 0.003);
        float gx = Noise.fbm((float) x * 0.002f + wt, (float) z * 0.002f, 3) - 0.5f;
        float gz = Noise.fbm((float) x * 0.002f, (float) z * 0.002f + wt, 3) - 0.5f;
        wx += gx * 0.06;
        wz += gz * 0.06;
        // Tornado damping — near a vortex the outflow gust is suppressed.
        double tornInfluence = 0;
        for (TornadoSnapshot tn : torns) {
            double idx = x - tn.x(), idz = z - tn.z();
            double r = Math.sqrt(idx * idx + idz * idz);
            float reach = tn.coreRadius() * 30f + 160f;
            if (r >= reach) continue;
            // Influence is 1 at the centre and falls to 0 at reach. With core 10, reach is 460,
            // and r = 230 gives √0.5 ≈ 0.71.
            tornInfluence = Math.max(tornInfluence, Math.sqrt(1 - r / reach));
        }
        // Convective outflow ∝ precipitation intensity.
        float precip = Math.max(CloudField.precip(x, z), stormPrecip(cells, x, z));
        if (precip > 0.01f) {
            float gust = WeatherConfig.gustStrength();
            // Precip is squared, so light rain barely gusts. The (1 − tornInfluence) term zeroes
            // the outflow at a tornado centre.
            double gustMag = precip * precip * 1.7 * (1 - tornInfluence);
            wx += Math.cos(baseAngle) * gustMag + gx * gust * precip * 3.0;
            wz += Math.sin(baseAngle) * gustMag + gz * gust * precip * 3.0;
            // Cap the field's magnitude — a vector clamp, since the outflow joins
            // the ambient wind as components.
            double cap = WeatherConfig.maxStormWindMs() / 20.0;
            double mag = Math.sqrt(wx * wx + wz * wz);
            // The mag > 1e-6 check guards the division.
            if (mag > cap && mag > 1e-6) {
                wx *= cap / mag;
                wz *= cap / mag;
            }
        }
        double ms = Math.sqrt(wx * wx + wz * wz) * 20.0;
        // Squall line — peak gust along the front (m/s of surface wind).
        float sq = squallWindMs(x, z);
        // The squall gust is added on top, and the sum is capped at squallMaxWindMs.
        if (sq > 0) ms = Math.min(WeatherConfig.squallMaxWindMs(), ms + sq);
        // Synced cyclones: their wind takes over where it is stronger.
        float cy = cycloneWindMs(x, z, time);
        // Cyclone wind replaces the total rather than adding to it.
        if (cy > ms) ms = cy;
        // Tornado vortex, faded out toward the edge of its reach.
        for (TornadoSnapshot tn : torns) {
            double vdx = x - tn.x(), vdz = z - tn.z();
            double r = Math.sqrt(vdx * vdx + vdz * vdz);
            float reach = tn.coreRadius() * 30f + 160f;
            if (r < 0.001 || r >= reach) continue;
            float rmax = tn.coreRadius();
            double vort = (r <= rmax)
                    ? tn.peakWind() * (r / rmax)
                    : tn.peakWind() * Math.pow(rmax / r, 0.6);
            vort *= TornadoEntity.vortexRoughness(x, z, r, rmax, time);
            // Fades to 0 at reach so there is no hard ring at the edge.
            vort *= Math.sqrt(1 - r / reach);
            ms = Math.max(ms, vort);
        }
        // The eye factor is applied last, so it damps every term, including tornado wind.
        return (float) ms * cycloneEyeFactor(x, z);
    }

    /** Composite reflectivity: ambient + storm precip + tornado funnels (0..1). */
    public static float reflectivity(List<CloudLayerSnapshot> clouds, List<TornadoSnapshot> torns,
                                     float ambientPrecip, double x, double z) {
        float p = ambientPrecip;
        p = Math.max(p, stormPrecip(clouds, x, z));
        p = Math.max(p, tornadoPrecip(torns, x, z));
        // Applied after clamping, so an eye can only lower the result.
        return Math.min(p, 1f) * cycloneEyeFactor(x, z);
    }

    /** Precipitation along all squall lines (0..1). */
    public static float squallPrecip(double x, double z) {
        float p = 0f;
        for (SquallSnapshot s : ClientWeatherState.squalls()) {
            p = Math.max(p, s.precipAt(x, z));
        }
        return Math.min(1f, p);
    }

    /** Peak squall gust (m/s of surface wind) at the point. */
    public static float squallWindMs(double x, double z) {
        double best = 0;
        for (SquallSnapshot s : ClientWeatherState.squalls()) {
            best = Math.max(best, s.windMsAt(x, z));
        }
        return (float) best;
    }

    /** Precipitation from the synced cyclones (0..1). */
    public static float cyclonePrecip(double x, double z) {
        float p = 0f;
        // Samples at CloudField.worldTime; this method takes no time argument.
        double t = CloudField.worldTime;
        for (CycloneSnapshot c : ClientWeatherState.cyclones()) {
            p = Math.max(p, c.precipAt(x, z, t));
        }
        return Math.min(1f, p);
    }

    /** Peak wind (m/s) of the synced cyclones at the point. */
    public static float cycloneWindMs(double x, double z, double time) {
        float best = 0f;
        for (CycloneSnapshot c : ClientWeatherState.cyclones()) {
            best = Math.max(best, c.windMsAt(x, z, time));
        }
        return best;
    }

    /** Eye factor from cyclones: lowest value over all cyclones, 1 when none applies.
     *  Multiplied into the displayed fields so eyes show. */
    public static float cycloneEyeFactor(double x, double z) {
        // Starts at 1, so the result is never above 1 and is 1 with no cyclones.
        float f = 1f;
        for (CycloneSnapshot c : ClientWeatherState.cyclones()) {
            f = Math.min(f, c.eyeFactorAt(x, z));
        }
        return f;
    }

    /** Coverage from the synced cyclones (strongest of them). */
    public static float cycloneCoverage(double x, double z, double time) {
        float cov = 0f;
        for (CycloneSnapshot c : ClientWeatherState.cyclones()) {
            cov = Math.max(cov, c.coverageAt(x, z, time));
        }
        return cov;
    }

    /** Synced-cyclone wind resolved radially about the radar dish, m/s, same sign
     *  convention as {@link #tornadoRadialVelocity} (+ = outbound, − = inbound). */
    public static float cycloneRadialVelocity(double radarX, double radarZ,
                                              double x, double z, double time) {
        float best = 0f;
        for (CycloneSnapshot c : ClientWeatherState.cyclones()) {
            double[] v = c.windVecMs(x, z, time);
            if (v[0] == 0 && v[1] == 0) continue; // no wind from this cyclone here
            double rx = x - radarX, rz = z - radarZ;
            double rd = Math.sqrt(rx * rx + rz * rz);
            // A pixel on the dish has no ray direction.
            if (rd < 0.001) continue;
            float radial = (float) ((v[0] * rx + v[1] * rz) / rd);
            if (Math.abs(radial) > Math.abs(best)) best = radial;
        }
        return best;
    }

    /** All storm precipitation: convective cells, squall lines and cyclones. */
    public static float stormPrecip(List<CloudLayerSnapshot> cells, double x, double z) {
        // Sources do not add; the strongest of cells, squalls and cyclones wins.
        return Math.max(cellPrecip(cells, x, z),
                Math.max(squallPrecip(x, z), cyclonePrecip(x, z)));
    }

    /** Precipitation shed by the synced cells, through the same cell function
     *  {@link CloudField} uses. */
    public static float cellPrecip(List<CloudLayerSnapshot> cells, double x, double z) {
        float p = 0f;
        for (CloudLayerSnapshot c : cells) {
            p = Math.max(p, CloudField.cellPrecip(c.x(), c.z(), c.radius(), c.precip(),
                    CloudField.worldTime, x, z));
        }
        return Math.min(1f, p);
    }

    /** Signed radial ground-wind speed (m/s) at (x, z) resolved toward(−)/away(+)
     *  from the radar dish at {@code radarX, radarZ} — the ambient field plus
     *  gustiness (no outflow or tornado term). {@code baseAngle}/{@code baseSpeed}
     *  are the world wind direction and magnitude. */
    public static float ambientRadialVelocity(double radarX, double radarZ, double x, double z,
                                              float baseAngle, float baseSpeed, double time) {
        float ang = CloudField.localWindAngle(baseAngle, x, z, time);
        float sf = CloudField.windSpeedFactor(x, z, time);
        double vx = Math.cos(ang) * baseSpeed * sf, vz = Math.sin(ang) * baseSpeed * sf;
        // World gustiness — matches windSpeed().
        float gt = (float) (time * 0.003);
        // Must stay identical to the gust terms in windSpeed so the two modes agree.
        vx += (Noise.fbm((float) x * 0.002f + gt, (float) z * 0.002f, 3) - 0.5f) * 0.06;
        vz += (Noise.fbm((float) x * 0.002f, (float) z * 0.002f + gt, 3) - 0.5f) * 0.06;
        double dx = x - radarX, dz = z - radarZ;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Returns 0 at the dish itself.
        if (d < 0.001) return 0f;
        // The ×20 matches the internal-to-m/s scale in windSpeed.
        return (float) ((vx * dx + vz * dz) / d * 20.0);
    }

    private static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /** Cloud coverage (0..1) at (x, z) from convective cells and squall lines.
     *  Overlap takes the strongest deck, not a sum, since coverage saturates. */
    public static float stormCoverage(List<CloudLayerSnapshot> cells, double x, double z) {
        // Squall lines cast deck too, scaled from their precipitation.
        float p = squallPrecip(x, z);
        // Any nonzero squall rain gives at least 0.35 deck. Coverage saturates at 1 from p ≈ 0.87.
        float sq = p <= 0 ? 0f : Math.min(1f, 0.35f + 0.75f * p);
        return Math.max(cellCoverage(cells, x, z), sq);
    }

    private static float cellCoverage(List<CloudLayerSnapshot> cells, double x, double z) {
        float cov = 0f;
        for (CloudLayerSnapshot c : cells) {
            float r = c.radius();
            float px = (float) x, pz = (float) z;
            float phx = (float) c.x() * 0.0003f, phz = (float) c.z() * 0.0003f;
            double qx = x - c.x(), qz = z - c.z();
            // Skip points well past the ragged rim.
            if (qx * qx + qz * qz > r * r * 1.83) continue;
            // A ragged rim (low-frequency irregularity on the envelope) plus a noisy
            // interior, so coverage is lumpy rather than a smooth disc.
            double d = Math.sqrt(qx * qx + qz * qz);
            float edge = 1f;
            // Inside 0.30 r the edge stays 1 and the noise call is skipped.
            if (d > r * 0.30f) {
                float lump = CloudNoise.fbm2(px * 0.004f + (float) c.x() * 0.0007f, pz * 0.004f + (float) c.z() * 0.0007f, 2);
                // The edges are passed high-then-low, so the result is 1 inward and 0 at the noisy
                // outer rim.
                edge = smoothstep(r * (0.85f + 0.5f * lump), r * 0.30f, (float) d);
            }
            float interior = 0.55f + 0.95f * CloudNoise.fbm2(px * 0.0015f + phx + 5f, pz * 0.0015f + phz + 19f, 3);
            // clamp01(x / 1.4) × 1.4 limits interior to 0..1.4, so the product can exceed
            // c.coverage(). Line 290 clamps it back.
            cov = Math.max(cov, c.coverage() * edge * clamp01(interior / 1.4f) * 1.4f);
        }
        return Math.min(1f, cov);
    }

    private static float smoothstep(float e0, float e1, float v) {
        // With e0 > e1 the ramp is reversed: v ≤ e1 gives 1 and v ≥ e0 gives 0.
        float t = (v - e0) / (e1 - e0);
        t = t < 0 ? 0 : (t > 1 ? 1 : t);
        return t * t * (3 - 2 * t);
    }

    /** Sample the ARGB colour for one world location under {@code mode}.
     *  <p>
     *  {@code originX/originZ} is the radar dish position; {@code worldX/worldZ} is the
     *  pixel being shaded. Radial quantities (Doppler velocity) resolve relative to
     *  the dish. */
    public static int sampleColor(RadarMode mode, double originX, double originZ,
                                  double worldX, double worldZ, long now) {
        List<CloudLayerSnapshot> clouds = ClientWeatherState.clouds();
        List<TornadoSnapshot> torns = ClientWeatherState.tornadoes;
        return switch (mode) {
            case REFLECTIVITY -> {
                float p = reflectivity(clouds, torns, CloudField.precip(worldX, worldZ), worldX, worldZ);
                // 0.013 × 75 ≈ 0.98 dBZ, just under the palette's 1 dBZ floor. A returned 0 is a
                // fully transparent pixel.
                yield p < 0.013f ? 0 : RadarPalette.reflectivity(p);
            }
            case VELOCITY -> {
                // Only show velocity where there is cloud or precipitation.
                float cov = CloudField.coverage(worldX, worldZ);
                float p = Math.max(cov, Math.max(stormPrecip(clouds, worldX, worldZ), tornadoPrecip(torns, worldX, worldZ)));
                // Below 0.05 the pixel is left transparent.
                if (p < 0.05f) yield 0;
                // Doppler radial velocity toward/away from the dish — ambient wind or
                // tornado rotation, whichever is stronger.
                float v = ambientRadialVelocity(originX, originZ, worldX, worldZ,
                        ClientWeatherState.windDir, ClientWeatherState.windSpeed, now);
                float tv = tornadoRadialVelocity(torns, originX, originZ, worldX, worldZ, now);
                // The strongest source by magnitude wins, and its sign is kept for colouring.
                if (Math.abs(tv) > Math.abs(v)) v = tv;
                // Cyclone rotation, resolved radially about the dish.
                float cv = cycloneRadialVelocity(originX, originZ, worldX, worldZ, now);
                if (Math.abs(cv) > Math.abs(v)) v = cv;
                // Damped by the cyclone eye factor so eyes read calm.
                yield RadarPalette.velocity(v * cycloneEyeFactor(worldX, worldZ));
            }
            case WIND_SPEED -> {
                float ms = windSpeed(clouds, torns, worldX, worldZ, ClientWeatherState.windDir,
                        ClientWeatherState.windSpeed, now);
                yield RadarPalette.windSpeed(ms);
            }
            case CLOUD_COVERAGE -> {
                // Strongest of the cloud deck, storms, cirrus and cyclones.
                float c = Math.max(CloudField.coverage(worldX, worldZ),
                        stormCoverage(clouds, worldX, worldZ));
                c = Math.max(c, CloudField.highCloudCoverage(worldX, worldZ));
                c = Math.max(c, cycloneCoverage(worldX, worldZ, now));
                c *= cycloneEyeFactor(worldX, worldZ);
                if (c < 0.05f) yield 0;
                // For example, c = 0.5 gives alpha 125 and grey level 195.
                int a = (int) (c * 200f) + 25;
                int g = (int) (150f + c * 90f);
                // The same value in R, G and B makes a grey pixel.
                yield (a << 24) | (g << 16) | (g << 8) | g;
            }
        };
    }
}
