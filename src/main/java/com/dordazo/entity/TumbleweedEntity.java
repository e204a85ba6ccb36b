package com.dordazo.entity;

import com.dordazo.client.ClientWeatherState;
import com.dordazo.weather.Atmosphere;
import com.dordazo.weather.GroundStorm;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A rolling tumbleweed that lives during the desert storms (sand OR red dust). It is carried
 * downwind by the generated wind, bounces along the terrain, and rebounds off walls and other
 * obstacles. It despawns once the storm clears over it, gets too stuck, or ages out.
 */
public class TumbleweedEntity extends Entity {

    /**
     * Only age is saved; these counters restart at 0 after a reload.
     */
    private int stuckTicks, outOfStormTicks, age;
    /** Accumulated roll angle, advanced by how fast we're moving. */
    private float rollDeg;
    private float rollRate;

    public TumbleweedEntity(EntityType<? extends TumbleweedEntity> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        age++;

        // Tumble with our speed so the ball turns like it's rolling for real.
        Vec3 rv = getDeltaMovement();
        float speed = (float) Math.sqrt(rv.x * rv.x + rv.z * rv.z);
        // At rest this is 14 degrees per tick. At 0.5 blocks/tick it is (40 + 450) * 0.35 = 171.5.
        rollRate = (40f + speed * 900f) * 0.35f;
        // rollRate is always at least 14, so the angle stays in [0, 360).
        rollDeg = (rollDeg + rollRate) % 360f;

        // The roll angle above advances on both sides; only movement is split.
        if (!(level() instanceof ServerLevel sl)) {
            // Client side: extrapolate along the current velocity.
            setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
            return;
        }

        WeatherManager mgr = WeatherManager.get(sl);
        double wspd = WindEngine.localWindMs(mgr, getX(), getZ(), sl.getGameTime());
        // m/s to mph, the same factor as SpeedUnit.MPH.
        float windMph = (float) (wspd * 2.23694);
        float temp = Atmosphere.sample(sl, blockPosition()).temperatureC();
        GroundStorm.Kind storm = GroundStorm.at(sl, blockPosition(), windMph, temp, mgr.precipAt(getX(), getZ()));

        if (!storm.isSand()) {
            // More than 60 consecutive ticks outside a sand storm.
            if (++outOfStormTicks > 60) {
                discard(); // the storm over us has passed
                return;
            }
        } else {
            outOfStormTicks = 0;
        }
        // Stuck for more than 100 ticks, or older than 6000 ticks.
        if (stuckTicks > 100 || age > 6000) {
            discard(); // wedged or out of miles to roll
            return;
        }

        double[] w = WindEngine.windAt(mgr, getX(), getZ(), sl.getGameTime());
        double len = Math.sqrt(w[0] * w[0] + w[1] * w[1]);
        // When the wind is near zero, falls back to +X to avoid dividing by zero.
        double dx = len > 1e-4 ? w[0] / len : 1, dz = len > 1e-4 ? w[1] / len : 0;
        // For example, 10 m/s gives 0.45 blocks/tick. The cap of 0.62 is reached from about 13.8
        // m/s.
        double target = Math.min(0.62, wspd * 0.045); // blocks/tick, gusting with the storm
        Vec3 v = getDeltaMovement();
        // Closes 22% of the gap to the target velocity each tick.
        double nx = v.x + (dx * target - v.x) * 0.22;
        double nz = v.z + (dz * target - v.z) * 0.22;
        double ny = v.y - 0.045; // gravity
        setDeltaMovement(nx, ny, nz);

        Vec3 before = position();
        move(MoverType.SELF, getDeltaMovement());
        Vec3 after = position();

        // Lively ground bounce off uneven terrain.
        if (onGround()) {
            // Landing replaces vertical speed with an upward 0.30 to 0.46 and trims horizontal
            // speed to 86%.
            setDeltaMovement(getDeltaMovement().x * 0.86, 0.30 + random.nextDouble() * 0.16, getDeltaMovement().z * 0.86);
        }
        // Slam wall/shrub and roll off it.
        if (horizontalCollision) {
            // Reverses horizontal speed at 35% and hops at least 0.26 up.
            setDeltaMovement(getDeltaMovement().x * -0.35, Math.max(getDeltaMovement().y, 0.26), getDeltaMovement().z * -0.35);
        }

        double movedSq = after.subtract(before).horizontalDistanceSqr();
        // Counts consecutive ticks with under 0.01 blocks of horizontal movement (the square root
        // of 1e-4).
        stuckTicks = movedSq < 1.0e-4 ? stuckTicks + 1 : 0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("age", age);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /** Roll angle for the renderer, interpolated by the partial tick. */
    public float rollDegrees(float partial) {
        return rollDeg + rollRate * partial;
    }

    /** Whether to use the red variant, per the surface storm the client currently sees. */
    public boolean isRed() {
        // Always false on the server side.
        return level().isClientSide && ClientWeatherState.surfaceStorm == GroundStorm.Kind.RED_SAND;
    }
}
