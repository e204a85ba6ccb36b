package com.dordazo.weather;

import com.dordazo.client.CloudField;
import com.dordazo.util.Noise;

/**
 * Composes the field wind vector from prevailing wind, storm cell circulations,
 * tornado vortices, rain-core gusts, squall lines and cyclones.
 */
public final class WindEngine {

    private WindEngine() {
    }

    // ======================================================================
    // Field vector (blocks/tick) — multi-scale, spatially varying.
    // ======================================================================

    public static double[] prevailing(WeatherManager mgr, double x, double z, double time) {
        // Prevailing wind, varied locally in speed and direction by the cloud field.
        double speed = mgr.windSpeed() * CloudField.windSpeedFactor(x, z, time);
        float ang = CloudField.localWindAngle((float) mgr.windDir(), x, z, time);
        return new double[] { Math.cos(ang) * speed, Math.sin(ang) * speed };
    }

    /**
     * Total wind at a point in blocks/tick. Storm cells add inflow plus swirl,
     * tornadoes add inflow and tangential circulation, rain cores add gusts,
     * squall lines push along their heading and cyclones add their own field.
     * The cell swirl direction comes from a single global setting.
     */
    public static double[] windAt(WeatherManager mgr, double x, double z, double timeTicks) {
        double[] w = prevailing(mgr, x, z, timeTicks);

        double cellSwirl = com.dordazo.config.WeatherConfig.dominantSwirl();
        for (WeatherCell cell : mgr.cells()) {
            double dx = cell.x - x;
            double dz = cell.z - z;
            double d = Math.sqrt(dx * dx + dz * dz);
            // The 1-block floor keeps the later division by d away from zero; beyond twice the
            // radius a cell adds nothing.
            if (d < 1.0 || d > cell.radius * 2.0f) continue;
            float infl = cell.influenceAt(x, z);
            // Unit vector towards the cell centre; 0.15 pulls inward and 0.25 swirls
            // perpendicular, with direction and scale set by cellSwirl.
            double nx = dx / d, nz = dz / d;
            w[0] += nx * infl * 0.15;
            w[1] += nz * infl * 0.15;
            w[0] += -nz * infl * 0.25 * cellSwirl;
            w[1] += nx * infl * 0.25 * cellSwirl;
        }

        // Every tornado source contributes a circulation within its reach.
        double tornInfluence = 0;
        // Each source is read as x, z, core radius, peak wind in m/s, and a swirl factor at index
        // 4.
        for (double[] tn : mgr.tornadoSources()) {
            double dx = tn[0] - x, dz = tn[1] - z;
            double d = Math.sqrt(dx * dx + dz * dz);
            double coreR = tn[2], peak = tn[3];
            // A core radius of 10 gives a reach of 460 blocks.
            double reach = coreR * 30.0 + 160.0;
            if (d < 1.0 || d > reach) continue;
            // Solid-body rise inside the core, r^-0.6 decay outside.
            double wind = (d <= coreR ? peak * (d / coreR) : peak * Math.pow(coreR / d, 0.6))
                    * com.dordazo.entity.TornadoEntity.vortexRoughness(x, z, d, coreR, timeTicks);
            // 0.05 divides by 20, turning m/s into blocks/tick as elsewhere in this class.
            double bt = wind * 0.05;
            double nx = dx / d, nz = dz / d;
            // A modest inflow plus a dominant tangential swirl, fading towards the reach. n points
            // inward, so (nz, -nx) turns the way the swirl sign means (as cyclones and the client do).
            double fade = Math.sqrt(1.0 - d / reach), s = tn[4];
            w[0] += (nx * 0.20 + nz * 1.15 * s) * bt * fade;
            w[1] += (nz * 0.20 - nx * 1.15 * s) * bt * fade;
            tornInfluence = Math.max(tornInfluence, fade);
        }

        // Precipitation gusts: a push along the wind direction plus noise
        // turbulence, capped at the configured storm wind.
        float precip = mgr.precipAt(x, z);
        if (precip > 0.01f) {
            float gust = com.dordazo.config.WeatherConfig.gustStrength();
            float t = (float) (timeTicks * 0.003);
            float gx = Noise.fbm((float) x * 0.002f + t, (float) z * 0.002f, 3) - 0.5f;
            float gz = Noise.fbm((float) x * 0.002f, (float) z * 0.002f + t, 3) - 0.5f;
            double dir = mgr.windDir();
            // The directional push weakens near tornadoes.
            double gustMag = precip * precip * 1.7 * (1.0 - tornInfluence);
            w[0] += Math.cos(dir) * gustMag + gx * gust * precip * 3.0;
            w[1] += Math.sin(dir) * gustMag + gz * gust * precip * 3.0;
            // The cap rescales the whole vector built so far, including tornado and cell winds,
            // keeping its direction.
            double cap = com.dordazo.config.WeatherConfig.maxStormWindMs() / 20.0;
            double mag = Math.sqrt(w[0] * w[0] + w[1] * w[1]);
            if (mag > cap && mag > 1e-6) {
                w[0] *= cap / mag;
                w[1] *= cap / mag;
            }
        }

        // Squall lines push along their heading; the total is capped at the
        // configured squall wind.
        double sqx = 0, sqz = 0;
        boolean anySquall = false;
        for (SquallLine s : mgr.squalls()) {
            double ms = s.windMsAt(x, z);
            if (ms <= 0.01) continue;
            anySquall = true;
            double bt = ms / 20.0;
            sqx += Math.cos(s.heading) * bt;
            sqz += Math.sin(s.heading) * bt;
        }
        if (anySquall) {
            w[0] += sqx;
            w[1] += sqz;
            // This cap also applies to everything accumulated so far, not only the squall share.
            double cap = com.dordazo.config.WeatherConfig.squallMaxWindMs() / 20.0;
            double mag = Math.sqrt(w[0] * w[0] + w[1] * w[1]);
            if (mag > cap && mag > 1e-6) {
                w[0] *= cap / mag;
                w[1] *= cap / mag;
            }
        }

        // Cyclones are added after both caps, so their wind is never limited by them.
        for (Cyclone c : mgr.cyclones()) {
            double[] cw = c.windVecMs(x, z, timeTicks);
            w[0] += cw[0] / 20.0;
            w[1] += cw[1] / 20.0;
        }

        // Calm eye of cyclones scales the wind down.
        float eye = mgr.cycloneEyeFactorAt(x, z);
        // The eye factor scales every contribution, cyclones included; values of 1 or more leave
        // the wind unchanged.
        if (eye < 1f) {
            w[0] *= eye;
            w[1] *= eye;
        }
        return w;
    }

    public static double speed(double[] wind) {
        return Math.sqrt(wind[0] * wind[0] + wind[1] * wind[1]);
    }

    /** Local wind speed in m/s. */
    public static double windMsAt(WeatherManager mgr, double x, double z, double timeTicks) {
        return speed(windAt(mgr, x, z, timeTicks)) * 20.0;
    }

    /**
     * Perceived wind speed in m/s: the stronger of the ambient wind and the
     * strongest tornado wind, plus a share of the weaker one.
     */
    public static double localWindMs(WeatherManager mgr, double x, double z, double timeTicks) {
        double ambient = windMsAt(mgr, x, z, timeTicks);
        double tornado = 0;
        for (double[] tn : mgr.tornadoSources()) {
            double r = Math.sqrt((tn[0] - x) * (tn[0] - x) + (tn[1] - z) * (tn[1] - z));
            double coreR = tn[2], peak = tn[3];
            if (r <= 1e-3) continue;
            tornado = Math.max(tornado, (r <= coreR ? peak * (r / coreR)
                    : peak * Math.pow(coreR / r, 0.6))
                    * com.dordazo.entity.TornadoEntity.vortexRoughness(x, z, r, coreR, timeTicks));
        }
        // Ambient 20 and tornado 50 give 56 m/s. The tornado term uses the raw profile with no
        // reach limit or fade, unlike windAt.
        return Math.max(ambient, tornado) + 0.30 * Math.min(ambient, tornado);
    }
}
