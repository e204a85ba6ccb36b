package com.dordazo.weather;

import com.dordazo.config.WeatherConfig;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * A tropical cyclone. Intensity is an evolving {@link #peakWindMs} that climbs toward a rolled
 * {@link #targetWindMs} over warm ocean, with occasional rapid-intensification episodes and
 * eyewall-replacement cycles, and decays over other environments or once past {@link #maxAge}.
 * The wind and rain fields come from {@link CycloneShape}.
 */
public final class Cyclone {

    /** Saffir–Simpson lower bounds (m/s): cat1 33, cat2 43, cat3 50, cat4 58, cat5 70. */
    private static final float[] CAT_MS = {33.1f, 42.9f, 49.6f, 58.1f, 70.2f};
    /** Wind at which the eye opens fully (category 4 threshold). */
    public static final float EYE_OPEN_MS = CAT_MS[3];
    /** Tropical-storm threshold (m/s). */
    private static final float TS_WIND_MS = 17.4f;
    /** m/s — initial intensity of a new storm. */
    private static final float BIRTH_WIND_MS = 8f;
    /** m/s — at or below this the storm has died out. */
    private static final float DEATH_WIND_MS = 2.5f;
    /** Environment under the storm. */
    public enum Env { WARM_OCEAN, OCEAN, COLD_OCEAN, LAND, COLD_LAND }

    public UUID id = UUID.randomUUID();
    /** World-space center (blocks), heading (radians) and speed (blocks per tick). */
    public double x, z, heading, speed;
    /** Outer storm radius and the target eye radius. */
    public float outerRadius, eyeRadius;
    /** Current visible eye radius; eases toward the target set by {@link #eyeRadius} and the ERC state. */
    public float curEyeRadius;
    /** 0..1 eye openness (0 closed → 1 fully open). */
    public float eyeOpen;
    /** Current evolving intensity, m/s. */
    public float peakWindMs = BIRTH_WIND_MS;
    /** Rolled end-state intensity (m/s) — the ceiling the intensity climbs toward. */
    public float targetWindMs;
    /** Rotation direction sign. */
    public float swirl = -1f;
    public int age, maxAge;
    public long seed;
    /** Remaining ticks of an active rapid-intensification episode (0 = none). */
    public int riTicks;
    /** Eyewall-replacement-cycle state machine: 0 idle · 1 eye swelling, winds easing · 2 winds recovering. */
    public int ercPhase;
    /** Ticks remaining in the current ERC phase. */
    public int ercTicks;
    /** Ticks left before another ERC may start. */
    public int ercCooldown;
    /** Ticks until another tornado may spawn. */
    public int tornadoCooldown;
    /** The once-per-storm landfall tornado has already fired. */
    public boolean spawnedTornado;
    /** The once-per-storm landfall-tornado roll has been made. */
    public boolean tornadoDecided;
    /** The rolled verdict: true = the landfall tornado is allowed. */
    public boolean tornadoAllowed;
    /** Environment under the storm; drives intensification and decay (not persisted). */
    public Env env = Env.WARM_OCEAN;

    public Cyclone() {}

    public Cyclone(double x, double z, double heading, double speed, float outerRadius,
                   float eyeRadius, float targetWindMs, float swirl, int maxAge) {
        this.x = x;
        this.z = z;
        this.heading = heading;
        this.speed = speed;
        this.outerRadius = outerRadius;
        this.eyeRadius = eyeRadius;
        this.curEyeRadius = eyeRadius; // the visible eye starts at the target size
        this.targetWindMs = targetWindMs;
        this.swirl = swirl;
        this.maxAge = maxAge;
        this.seed = ThreadLocalRandom.current().nextLong();
    }

    /** Saffir–Simpson category (0 Tropical Storm .. 5) for a wind speed. */
    public static int categoryFromWind(float ms) {
        int c = 0;
        // Thresholds ascend, so counting those met gives the category; 50 m/s meets three and is
        // category 3.
        for (float t : CAT_MS) if (ms >= t) c++;
        return c;
    }

    /** 0 TS .. 1 cat1 .. 5 cat5. */
    public int category() {
        return categoryFromWind(peakWindMs);
    }

    /** Rain amplitude scaled by evolving intensity, fading in between the death and tropical-storm winds. */
    public float rainAmplitude() {
        // At birth wind 8 m/s the base is 0.3 + 0.7 × 8 / 33.1 ≈ 0.47.
        float base = Mth.clamp(0.3f + 0.7f * (peakWindMs / CAT_MS[0]), 0f, 1f);
        float t = Mth.clamp((peakWindMs - DEATH_WIND_MS) / (TS_WIND_MS - DEATH_WIND_MS), 0f, 1f);
        // Ease-out of t: 0 at or below 2.5 m/s, 1 from 17.4 m/s; at 8 m/s t ≈ 0.37 and the factor
        // ≈ 0.60.
        return base * t * (2f - t);
    }

    /** Noise seed scaled down to the world-noise domain. */
    public float noiseSeed() {
        // floorMod keeps negative seeds non-negative, giving 0 to 99.999.
        return (Math.floorMod(seed, 100000L)) * 0.001f;
    }

    private static final double STEER_EASE = 0.0025;

    /** Advances one tick (motion + intensity + ERC state), easing the heading toward {@code towardHeading}
     *  (NaN = no nudge). Returns false once it should despawn. */
    public boolean tick(RandomSource random, double towardHeading) {
        age++;
        // ease the heading toward the steering direction
        if (!Double.isNaN(towardHeading)) {
            // atan2(sin, cos) wraps the difference into (-π, π] so the storm turns the short way;
            // 0.25% of the gap per tick.
            heading += Math
                    .atan2(Math.sin(towardHeading - heading), Math.cos(towardHeading - heading)) * STEER_EASE;
        }
        x += Math.cos(heading) * speed;
        z += Math.sin(heading) * speed;

        boolean decaying = age > maxAge;
        // Only open warm water fuels the storm, and not once it is past its lifetime.
        boolean warmOpen = env == Env.WARM_OCEAN && !decaying;

        // ── Rapid-intensification episodes (warm ocean only) ─────────────────────────
        if (riTicks > 0) {
            riTicks--;
        } else if (warmOpen && ercPhase == 0 && peakWindMs < targetWindMs * 0.95f
                && random.nextFloat() < 0.0004f) {
            riTicks = 1200 + random.nextInt(1200);
        }

        // ── Eyewall-replacement cycles (warm ocean, eye open) ──────
        if (ercCooldown > 0) ercCooldown--;
        // Requires a nearly open eye, warm open water and an expired cooldown; about 0.03% chance
        // per tick.
        if (ercPhase == 0 && eyeOpen > 0.9f && warmOpen && ercCooldown <= 0
                && random.nextFloat() < 0.0003f) {
            ercPhase = 1;
            ercTicks = 1600;
        }
        float ercWindMul = 1f;
        float eyeTargetR = eyeRadius;
        if (ercPhase == 1) {
            // The eye swells toward 1.5× while winds ease.
            float t = 1f - ercTicks / 1600f;
            ercWindMul = 1f - 0.18f * t;
            eyeTargetR = eyeRadius * (1f + 0.5f * t);
            if (--ercTicks <= 0) { ercPhase = 2; ercTicks = 1600; }
        } else if (ercPhase == 2) {
            // The eye holds at 1.5× while winds recover; the larger eye then becomes the new baseline.
            float t = ercTicks / 1600f;
            ercWindMul = 1f - 0.18f * t;
            eyeTargetR = eyeRadius * 1.5f;
            // The eye baseline compounds, 2.25× after two cycles; the next cycle waits 6000..11999
            // ticks.
            if (--ercTicks <= 0) { ercPhase = 0; ercCooldown = 6000 + random.nextInt(6000); eyeRadius *= 1.5f; eyeTargetR = eyeRadius; }
        }
        // The visible eye eases toward its new size rather than snapping.
        curEyeRadius += (eyeTargetR - curEyeRadius) * 0.004f;

        // ── Intensity: climb toward the rolled target, or decay ────
        float effTarget = targetWindMs * ercWindMul; // replacement relaxes the wall below the ceiling
        if (warmOpen && peakWindMs < effTarget) {
            // Linear climb; rapid-intensification episodes multiply the rate.
            float r = (targetWindMs / 10_000f) * (riTicks > 0 ? 4f : 1f);
            peakWindMs = Math.min(effTarget, peakWindMs + r);
        } else {
            // Time-based weakening: cold water decays fastest, land slower, open ocean slowest, warm
            // water not at all; past its lifetime it decays at least at the land rate. Any excess over
            // the target also bleeds off.
            float over = Math.max(0f, peakWindMs - effTarget);
            // Proportional to current wind, so decay is exponential; cold environments lose about
            // 63% in 2500 ticks.
            float decayPerTick = switch (env) {
                case WARM_OCEAN -> 0f;
                case OCEAN       -> peakWindMs / 40_000f;
                case COLD_OCEAN  -> peakWindMs / 2_500f;
                case LAND        -> peakWindMs / 7_000f;
                case COLD_LAND   -> peakWindMs / 2_500f;
            };
            if (decaying) decayPerTick = Math.max(decayPerTick, peakWindMs / 7_000f);
            // Uses whichever loss is larger and never goes below 0.
            peakWindMs = Math.max(0f, peakWindMs - Math.max(decayPerTick, over * 0.002f));
        }
        // Eye follows intensity; hysteresis so it doesn't flicker.
        float openTarget = peakWindMs >= EYE_OPEN_MS ? 1f : (peakWindMs >= EYE_OPEN_MS * 0.92f ? eyeOpen : 0f);
        eyeOpen += (openTarget - eyeOpen) * 0.002f; // relax slowly as the eye opens / closes up
        eyeOpen = Mth.clamp(eyeOpen, 0f, 1f);
        // Despawn once the winds have died, after a short grace period from birth.
        if ((peakWindMs <= DEATH_WIND_MS) && (age > 1200)) return false;
        return true;
    }

    /** Environment at a point, judged from the biome at sea level: land (cold if the biome is cold
     *  enough) or ocean (warm, cold/frozen or ordinary by biome name). */
    public static Env envAt(ServerLevel level, double x, double z) {
        // Noise-biome coordinates are quarter resolution, so block coordinates are floored and
        // shifted right by 2.
        Holder<Biome> h = level.getUncachedNoiseBiome(Mth.floor(x) >> 2, level.getSeaLevel() >> 2, Mth.floor(z) >> 2);
        if (!h.is(BiomeTags.IS_OCEAN) && !h.is(BiomeTags.IS_DEEP_OCEAN)) {
            // Base temperature at or below 0.15 counts as cold land.
            return h.value().getBaseTemperature() <= 0.15f ? Env.COLD_LAND : Env.LAND;
        }
        // An unregistered key gives an empty path and lands in OCEAN.
        String path = h.unwrapKey().map(k -> k.location().getPath()).orElse("");
        // "warm" is tested first, so lukewarm oceans also count as warm.
        if (path.contains("warm")) {
            return Env.WARM_OCEAN;
        }
        if (!path.contains("cold") && !path.contains("frozen")) {
            return Env.OCEAN;
        }
        return Env.COLD_OCEAN;
    }

    /**
     * Rolls the storm's intensity ceiling: starting at tropical-storm strength, each further category
     * is reached with probability 0.45, then a wind is picked within that band, capped at the
     * configured maximum wind.
     */
    public static float rollTargetWind(RandomSource random) {
        // Configured mph to m/s.
        float capMs = (float) (WeatherConfig.cycloneMaxWindMph() / 2.23694d);
        int gate = 0;
        while (gate < 5 && random.nextFloat() < 0.45f) gate++;  // each further category with chance 0.45
        float lo = gate == 0 ? TS_WIND_MS : CAT_MS[gate-1];
        float hi = gate == 0 ? 32.6f : gate < 5 ? CAT_MS[gate] : capMs;
        hi = Math.min(hi, capMs);
        // If the cap sits below the band, lo drops to hi and the roll returns exactly the cap.
        lo = Math.min(lo, hi);
        return lo + random.nextFloat() * (hi - lo);
    }

    /** Representative wind (m/s) for a Saffir–Simpson category — mid-band, with category 5 halfway to
     *  the configured maximum wind, and clamped at that maximum. */
    public static float targetForCategory(int cat) {
        float capMs = (float) (WeatherConfig.cycloneMaxWindMph() / 2.23694d);
        // Out-of-range categories clamp to 0..5.
        float v = switch (Math.max(0, Math.min(5, cat))) {
            case 0 -> 25f;
            case 1 -> (CAT_MS[0] + CAT_MS[1]) * 0.5f;
            case 2 -> (CAT_MS[1] + CAT_MS[2]) * 0.5f;
            case 3 -> (CAT_MS[2] + CAT_MS[3]) * 0.5f;
            case 4 -> (CAT_MS[3] + CAT_MS[4]) * 0.5f;
            // A 180 mph cap (80.47 m/s) gives (70.2 + 80.47) / 2 ≈ 75.3 m/s.
            default -> (CAT_MS[4] + capMs) * 0.5f;
        };
        return Math.min(v, capMs);
    }

    public float precipAt(double px, double pz, double time) {
        return CycloneShape.precipAt(x, z, outerRadius, curEyeRadius, eyeOpen,
                rainAmplitude(), swirl, noiseSeed(), time, px, pz);
    }

    /** Local wind speed, m/s — scaled by the evolving {@link #peakWindMs}. */
    public float windMsAt(double px, double pz, double time) {
        return CycloneShape.windMsAt(x, z, outerRadius, curEyeRadius, eyeOpen,
                peakWindMs, swirl, noiseSeed(), time, px, pz);
    }

    /** Local wind velocity vector, m/s. */
    public double[] windVecMs(double px, double pz, double time) {
        return CycloneShape.windVecMs(x, z, outerRadius, curEyeRadius, eyeOpen, peakWindMs,
                swirl, noiseSeed(), time, px, pz);
    }

    /** Eye factor at a point, from {@link CycloneShape#eyeFactor}. */
    public float eyeFactorAt(double px, double pz) {
        return CycloneShape.eyeFactor(x, z, curEyeRadius, eyeOpen, px, pz);
    }

    /** Pressure drop (hPa) this storm causes at a point. */
    public float lowPressureAt(double px, double pz) {
        return CycloneShape.lowPressureHpa(x, z, outerRadius, peakWindMs, px, pz);
    }

    /**
     * env is not written; it is re-derived rather than restored.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("id", id);
        t.putDouble("x", x); t.putDouble("z", z);
        t.putDouble("heading", heading); t.putDouble("speed", speed);
        t.putFloat("outerRadius", outerRadius); t.putFloat("eyeRadius", eyeRadius);
        t.putFloat("curEyeRadius", curEyeRadius);
        t.putFloat("eyeOpen", eyeOpen);
        t.putFloat("peakWindMs", peakWindMs); t.putFloat("targetWindMs", targetWindMs);
        t.putFloat("swirl", swirl);
        t.putInt("age", age); t.putInt("maxAge", maxAge); t.putLong("seed", seed);
        t.putInt("riTicks", riTicks);
        t.putInt("ercPhase", ercPhase); t.putInt("ercTicks", ercTicks); t.putInt("ercCooldown", ercCooldown);

        t.putInt("tornadoCooldown", tornadoCooldown);
        t.putBoolean("spawnedTornado", spawnedTornado);
        t.putBoolean("tornadoDecided", tornadoDecided);
        t.putBoolean("tornadoAllowed", tornadoAllowed);
        return t;
    }

    /**
     * env stays at its WARM_OCEAN default after load.
     */
    public static Cyclone load(CompoundTag t) {
        Cyclone c = new Cyclone();
        // Without a saved id the storm keeps the random UUID from construction.
        if (t.hasUUID("id")) c.id = t.getUUID("id");
        c.x = t.getDouble("x"); c.z = t.getDouble("z");
        c.heading = t.getDouble("heading"); c.speed = t.getDouble("speed");
        c.outerRadius = t.getFloat("outerRadius"); c.eyeRadius = t.getFloat("eyeRadius");
        // Missing curEyeRadius falls back to the target eye, as the constructor does; a missing
        // swirl falls back to -1.
        c.curEyeRadius = t.contains("curEyeRadius") ? t.getFloat("curEyeRadius") : c.eyeRadius;
        c.eyeOpen = t.getFloat("eyeOpen");
        c.peakWindMs = t.getFloat("peakWindMs"); c.targetWindMs = t.getFloat("targetWindMs");
        c.swirl = t.contains("swirl") ? t.getFloat("swirl") : -1f;
        c.age = t.getInt("age"); c.maxAge = t.getInt("maxAge"); c.seed = t.getLong("seed");
        c.riTicks = t.getInt("riTicks");
        c.ercPhase = t.getInt("ercPhase"); c.ercTicks = t.getInt("ercTicks"); c.ercCooldown = t.getInt("ercCooldown");

        c.tornadoCooldown = t.getInt("tornadoCooldown");
        c.spawnedTornado = t.getBoolean("spawnedTornado");
        c.tornadoDecided = t.getBoolean("tornadoDecided");
        c.tornadoAllowed = t.getBoolean("tornadoAllowed");
        return c;
    }
}
