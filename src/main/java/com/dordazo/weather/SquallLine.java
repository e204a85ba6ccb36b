package com.dordazo.weather;

import com.dordazo.config.WeatherConfig;
import com.dordazo.util.Noise;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;

/**
 * A squall line's simulation state. Its shape is rebuilt from these few fields by
 * {@link SquallShape}.
 */
public final class SquallLine {

    public UUID id = UUID.randomUUID();

    /** Line midpoint position (block x/z). */
    public double x, z;
    /** Direction the line advances (radians). */
    public double heading;
    /** Advance rate (blocks / tick). */
    public double speed;

    /** Along-line extent (blocks). */
    public float length;
    /** Depth of the rain band behind the front (blocks). */
    public float depth;
    /** Arc curvature (blocks). */
    public float bow;

    /** Strength envelope in [0, 1]. */
    public float intensity;

    public int age;
    public int maxAge;
    /** Per-line random seed; offsets the noise so every line's shape is unique. */
    public long seed;

    /** Tornado state, mirroring {@code WeatherCell}. */
    public int tornadoCooldown;
    public boolean spawnedTornado;
    public boolean tornadoDecided;
    public boolean tornadoAllowed;

    public SquallLine() {}

    public SquallLine(double x, double z, double heading, double speed,
                      float length, float depth, float bow, int maxAge) {
        this.x = x; this.z = z; this.heading = heading; this.speed = speed;
        this.length = length; this.depth = depth; this.bow = bow; this.maxAge = maxAge;
        // A fresh seed for each new line. load restores the saved seed, so a reloaded line keeps
        // its shape.
        this.seed = ThreadLocalRandom.current().nextLong();
    }

    /**
     * Advances one step: moves the line along its heading and updates {@link #intensity}
     * from the life envelope and a noise wobble.
     *
     * @return {@code false} when the line has expired and should be removed
     */
    public boolean tick() {
        age++;
        x += Math.cos(heading) * speed;
        z += Math.sin(heading) * speed;

        // Float division keeps ages past maxAge from clamping life; with maxAge 0, life stays 0,
        // so intensity is 0 and the line expires on its first tick.
        float life = (maxAge > 0) ? (float) age / (float) maxAge : 0f;
        // Rise over the first fifth of life, hold, then fade over the last third.
        float up = Math.min(1f, life / 0.20f);
        // Past maxAge this goes negative; the clamp to 0 below absorbs it. At life 0.9, down = 0.1
        // / 0.33 ≈ 0.30.
        float down = Math.min(1f, (1f - life) / 0.33f);
        // A slow noise wobble keeps the strength from holding perfectly flat, varying per seed.
        float wob = 0.82f + 0.18f * Noise.fbm(age * 0.0016f + (seed % 997L) * 0.001f, 5.7f, 2) * 2f;
        // The wobble is capped at 1.15 before the product, and the result is kept in [0, 1].
        intensity = Math.max(0f, Math.min(1f, Math.min(up, down) * Math.min(1.15f, wob)));
        // The line has already moved this tick even when this returns false.
        return age < maxAge;
    }

    /** The per-line seed scaled into the noise domain used by {@link SquallShape}. */
    public float noiseSeed() {
        // floorMod keeps negative seeds non-negative, giving 0..99.999.
        return (float) Math.floorMod(seed, 100_000L) * 0.001f;
    }

    /** {@code 0..1} precipitation strength at a block. */
    public float precipAt(double px, double pz) {
        return SquallShape.precipAt(x, z, heading, length, depth, bow, noiseSeed(), intensity, px, pz);
    }

    /** Estimated horizontal wind speed (m/s) at a block. */
    public double windMsAt(double px, double pz) {
        return SquallShape.windMsAt(x, z, heading, length, depth, bow, noiseSeed(), intensity,
                px, pz, WeatherConfig.squallMaxWindMs());
    }

    /**
     * Keys must match those read in load.
     */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("id", id);
        t.putDouble("x", x);
        t.putDouble("z", z);
        t.putDouble("heading", heading);
        t.putDouble("speed", speed);
        t.putFloat("length", length);
        t.putFloat("depth", depth);
        t.putFloat("bow", bow);
        t.putFloat("intensity", intensity);
        t.putInt("age", age);
        t.putInt("maxAge", maxAge);
        t.putLong("seed", seed);
        t.putInt("tornadoCooldown", tornadoCooldown);
        t.putBoolean("spawnedTornado", spawnedTornado);
        t.putBoolean("tornadoDecided", tornadoDecided);
        t.putBoolean("tornadoAllowed", tornadoAllowed);
        return t;
    }

    public static SquallLine load(CompoundTag t) {
        SquallLine s = new SquallLine();
        // Without a saved id, the random id from the field initialiser is kept.
        if (t.hasUUID("id")) s.id = t.getUUID("id");
        s.x = t.getDouble("x");
        s.z = t.getDouble("z");
        s.heading = t.getDouble("heading");
        s.speed = t.getDouble("speed");
        s.length = t.getFloat("length");
        s.depth = t.getFloat("depth");
        s.bow = t.getFloat("bow");
        s.intensity = t.getFloat("intensity");
        s.age = t.getInt("age");
        s.maxAge = t.getInt("maxAge");
        s.seed = t.getLong("seed");
        s.tornadoCooldown = t.getInt("tornadoCooldown");
        s.spawnedTornado = t.getBoolean("spawnedTornado");
        s.tornadoDecided = t.getBoolean("tornadoDecided");
        s.tornadoAllowed = t.getBoolean("tornadoAllowed");
        return s;
    }
}
