package com.dordazo.weather;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * One storm entity.
 *
 * <p>Cells are simple kinematic entities. They live, age, drift, and die. Their
 * footprint is a smooth radial fade whose radius and intensity both track the
 * cell's lifecycle, so a storm grows in and then dissipates.
 */
public final class WeatherCell {

    public UUID id;
    public WeatherType type;

    // World position (block-space, x/z only).
    public double x, z;
    public double velX, velZ;
    /** Drift multiplier kept in memory only; never saved. */
    public transient float driftScale = 1f;
    /** Ticks a one-shot aim still holds the cell's heading; memory only. */
    public transient int aimTicks;

    // Visible footprint.
    public float radius;
    /** Lifecycle intensity in [0, 1]. */
    public float intensity;

    // Lifecycle bookkeeping.
    public int age;
    public int maxAge;

    // Tornado state for cells that may spawn one.
    public boolean spawnedTornado;
    public int tornadoCooldown;
    /** Also loaded from the older "forceTornado" key. */
    public boolean guaranteed;
    /** Whether tornado eligibility has been decided, and its result. */
    public boolean tornadoDecided;
    public boolean tornadoAllowed;

    public WeatherCell() {}

    public WeatherCell(UUID id, WeatherType type, double x, double z, double velX, double velZ, int maxAge) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.z = z;
        this.velX = velX;
        this.velZ = velZ;
        this.maxAge = maxAge;
        // Matches the curve's starting point: 40% radius, 0.05 intensity.
        this.radius = type.baseRadius * 0.4f;
        this.intensity = 0.05f;
    }

    /** Advance one server tick. Returns true if the cell should survive to the next tick. */
    public boolean tick() {
        age++;
        x += velX;
        z += velZ;

        // Lifecycle curve: ramp up over the first 35% of life, then fade out linearly
        // over the remaining 65%.
        float lifePct = (float) age / maxAge;
        float alpha;
        if (lifePct < 0.35f) {
            // Starts at 0.05, matching the constructor's intensity.
            alpha = Mth.map(lifePct, 0f, 0.35f, 0.05f, 1f);
        } else {
            // Example: lifePct 0.675 gives alpha 0.5.
            alpha = Mth.map(lifePct, 0.35f, 1f, 1f, 0f);
        }
        this.intensity = Mth.clamp(alpha, 0f, 1f);

        // Radius grows with intensity, ranging 40%--100% of the per-type base.
        this.radius = type.baseRadius * (0.4f + 0.6f * intensity);

        // The intensity test also ends a cell slightly before maxAge, once alpha falls to 0.01.
        return age < maxAge && intensity > 0.01f;
    }

    /**
     * Returns 0..1 influence at the given world coordinate.
     */
    public float influenceAt(double px, double pz) {
        double dx = px - x;
        double dz = pz - z;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Also returns 0 when radius is 0, so the division below never sees 0.
        if (d >= radius) return 0;

        // Smooth bell that peaks at the centre and falls off to zero at radius.
        float t = (float) (1.0 - d / radius);
        // Example: at half the radius, t = 0.5, so influence is 0.25 × intensity.
        return t * t * intensity;
    }

    /** True once the storm is at meaningful strength. */
    public boolean isMature() {
        return intensity > 0.6f;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("id", id);
        // Stored by ordinal, so reordering WeatherType changes the types of saved cells.
        t.putInt("type", type.ordinal());
        t.putDouble("x", x);
        t.putDouble("z", z);
        t.putDouble("vx", velX);
        t.putDouble("vz", velZ);
        t.putFloat("radius", radius);
        t.putFloat("intensity", intensity);
        t.putInt("age", age);
        t.putInt("maxAge", maxAge);
        t.putBoolean("spawnedTornado", spawnedTornado);
        t.putInt("tornadoCooldown", tornadoCooldown);
        t.putBoolean("guaranteed", guaranteed);
        t.putBoolean("tornadoDecided", tornadoDecided);
        t.putBoolean("tornadoAllowed", tornadoAllowed);
        return t;
    }

    public static WeatherCell load(CompoundTag t) {
        WeatherCell c = new WeatherCell();
        c.id = t.getUUID("id");
        c.type = WeatherType.byId(t.getInt("type"));
        c.x = t.getDouble("x");
        c.z = t.getDouble("z");
        c.velX = t.getDouble("vx");
        c.velZ = t.getDouble("vz");
        c.radius = t.getFloat("radius");
        c.intensity = t.getFloat("intensity");
        c.age = t.getInt("age");
        c.maxAge = t.getInt("maxAge");
        c.spawnedTornado = t.getBoolean("spawnedTornado");
        c.tornadoCooldown = t.getInt("tornadoCooldown");
        // True if either the current or the older key is set.
        c.guaranteed = t.getBoolean("guaranteed") || t.getBoolean("forceTornado");
        c.tornadoDecided = t.getBoolean("tornadoDecided");
        c.tornadoAllowed = t.getBoolean("tornadoAllowed");
        return c;
    }
}
