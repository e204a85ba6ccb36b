package com.dordazo.weather;

import com.dordazo.config.WeatherConfig;
import com.dordazo.util.Noise;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;

/**
 * One cloud-deck patch. A deck drifts at a fixed world-space rate and lives a set number of ticks:
 * its radius breathes around {@link #baseRadius} in {@link #tick()}, and {@link #formation()} ramps
 * it in at birth and back out at end of life.
 */
public final class CloudLayer {

    public double x, z;
    public float radius;
    /** 0..1 solidity (0 = empty sky, 1 = full ragged overcast). */
    public float coverage;
    /** 0..1 rain amount the deck carries. */
    public float precip;
    /** World units per tick drift. */
    public double driftX, driftZ;
    public int age;
    /** How long this deck persists before it finally contracts to nothing. */
    public int maxAge;
    public long seed;
    /** Un-breathed radius the lifecycle modulates around (so breathing doesn't compound). */
    public float baseRadius;

    /** Drift multiplier for this deck; not saved. */
    public transient float driftScale = 1f;

    public static final int DEFAULT_MAX_AGE = 18_000;

    public CloudLayer() {}

    public CloudLayer(double x, double z, float radius, float coverage, float precip,
                      double driftX, double driftZ, int maxAge) {
        this.x = x;
        this.z = z;
        this.radius = radius;
        this.coverage = coverage;
        this.precip = precip;
        this.driftX = driftX;
        this.driftZ = driftZ;
        this.maxAge = maxAge;
        this.baseRadius = radius;
        this.seed = ThreadLocalRandom.current().nextLong();
    }

    /** Advance one tick; returns false once the deck has fully dispersed (age past its end-of-life). */
    public boolean tick() {
        age++;
        x += driftX;
        z += driftZ;
        // A deck built with the no-arg constructor or loaded without a saved baseRadius has 0
        // here; adopt the current radius so breathing has a base.
        if (baseRadius <= 0f) baseRadius = radius;
        // Per-deck phase so decks don't breathe in step; a negative seed gives a negative phase,
        // in (-1, 1).
        float ph = (seed % 1000L) * 0.001f;
        float slow = Noise.fbm(age * 0.0011f + ph * 31f, 4.2f, 2);
        float fast = Noise.fbm(age * 0.0043f + ph * 77f, 9.5f, 2);
        // Radius breathes around the fixed base.
        radius = baseRadius * (0.62f + 0.55f * slow + 0.22f * fast);
        // A non-positive maxAge falls back to DEFAULT_MAX_AGE, matching what load enforces.
        return age < (maxAge > 0 ? maxAge : DEFAULT_MAX_AGE);
    }

    /**
     * 0..1 lifecycle envelope: ramps up at birth and ramps back down at end of life. Plateaus flat at
     * 1 in between so a persistent deck stays full.
     */
    public float formation() {
        float ramp = WeatherConfig.supercellFormTicks();
        // Capping each ramp at 40% of the lifetime keeps birth and death ramps from overlapping;
        // maxAge 1000 gives ramp 400 and a 200-tick plateau.
        if (maxAge > 0) ramp = Math.min(ramp, maxAge * 0.4f); // short-lived decks stay growing/dying
        // Keeps the divisor at least 1 so a zero or tiny ramp can't divide by zero.
        if (ramp < 1f) ramp = 1f;
        float in = Math.min(1f, age / ramp);
        // Goes negative once age passes maxAge; the clamp below turns that into 0.
        float out = maxAge > 0 ? Math.min(1f, (maxAge - age) / ramp) : 1f;
        return Math.max(0f, Math.min(in, out));
    }

    /**
     * driftScale is not written and reads 1 again after load.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putDouble("x", x);
        t.putDouble("z", z);
        t.putFloat("radius", radius);
        t.putFloat("coverage", coverage);
        t.putFloat("precip", precip);
        t.putDouble("dx", driftX);
        t.putDouble("dz", driftZ);
        t.putInt("age", age);
        t.putInt("maxAge", maxAge);
        t.putLong("seed", seed);
        t.putFloat("baseRadius", baseRadius);
        return t;
    }

    public static CloudLayer load(CompoundTag t) {
        CloudLayer c = new CloudLayer();
        c.x = t.getDouble("x");
        c.z = t.getDouble("z");
        c.radius = t.getFloat("radius");
        c.coverage = t.getFloat("coverage");
        c.precip = t.getFloat("precip");
        c.driftX = t.getDouble("dx");
        c.driftZ = t.getDouble("dz");
        c.age = t.getInt("age");
        c.maxAge = t.getInt("maxAge");
        // Guarantees maxAge > 0 after load, so formation() always uses the end-of-life ramp.
        if (c.maxAge <= 0) c.maxAge = DEFAULT_MAX_AGE;
        c.seed = t.getLong("seed");
        c.baseRadius = t.getFloat("baseRadius");
        return c;
    }
}
