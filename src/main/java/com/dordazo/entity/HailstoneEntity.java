/*
 * Simulates a falling hailstone. Each tick applies gravity and drag and, on the server only, a
 * wind push sampled once every 20 ticks. It then traces the move against block colliders; on the
 * server it damages the first eligible living entity it touches, or removes itself on block
 * contact or after 200 ticks. Size lives in synced entity data so client and server agree, and it
 * is the only value saved.
 */
package com.dordazo.entity;

import com.dordazo.registry.ModEntities;
import com.dordazo.weather.WeatherManager;
import com.dordazo.weather.WindEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Falling hailstone — damage scales with size, despawns on impact. */
public class HailstoneEntity extends Entity {
    /**
     * setSize keeps the size at 0.1 or more, and damage is 1 + 2 × size, so the default 0.5 deals
     * 2.
     */
    private static final EntityDataAccessor<Float> DATA_SIZE =
            SynchedEntityData.defineId(HailstoneEntity.class, EntityDataSerializers.FLOAT);

    private int lifeTicks = 0;

    // Cached wind velocity, refreshed from the field at 1 Hz
    private static final int WIND_INTERVAL = 20;
    private double windX, windZ;
    /**
     * Starting at 0 means the first server tick decrements it to -1 and samples wind at once;
     * after that, wind is sampled every 20 ticks.
     */
    private int windTimer = 0;

    public HailstoneEntity(EntityType<? extends HailstoneEntity> type, Level level) {
        super(type, level);
    }

    public HailstoneEntity(Level level, double x, double y, double z, float size) {
        this(ModEntities.HAILSTONE.get(), level);
        setPos(x, y, z);
        setSize(size);
        // The stone starts falling at 0.8 blocks per tick, with a horizontal jitter of at most
        // ±0.05 on each axis.
        setDeltaMovement((random.nextDouble() - 0.5) * 0.1, -0.8, (random.nextDouble() - 0.5) * 0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SIZE, 0.5f);
    }

    public float getSize() { return entityData.get(DATA_SIZE); }
    public void setSize(float s) { entityData.set(DATA_SIZE, Math.max(0.1f, s)); }

    @Override
    public void tick() {
        super.tick();
        lifeTicks++;

        // Gravity + air resistance
        Vec3 v = getDeltaMovement().add(0, -0.1, 0).scale(0.995);

        if (level() instanceof ServerLevel sl) {
            // Hail is pushed by the wind (server side only)
            if (--windTimer <= 0) {
                windTimer = WIND_INTERVAL;
                double[] w = WindEngine.windAt(
                        WeatherManager.get(sl),
                        getX(), getZ(), sl.getGameTime());
                windX = w[0];
                windZ = w[1];
            }
            // The cached wind is added every tick, so a wind of 1.0 adds 0.15 blocks per tick
            // horizontally until the next sample.
            v = v.add(windX * 0.15, 0, windZ * 0.15);
        }

        setDeltaMovement(v);
        // The path of this tick is traced against block colliders and the stone stops at the first
        // block it meets; the block check below still covers a start inside a block.
        Vec3 from = position();
        Vec3 to = from.add(v);
        HitResult blockHit = level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean hitBlock = blockHit.getType() != HitResult.Type.MISS;
        // Moving to the clip point instead of the full step keeps the stone from passing through
        // thin blocks at high speed.
        if (hitBlock) to = blockHit.getLocation();
        setPos(to.x, to.y, to.z);

        if (!level().isClientSide) {
            // Hit an entity?
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().expandTowards(from.subtract(to)).inflate(0.3))) {
                // The search box is stretched back to the tick's start point and grown by 0.3, so
                // it covers the whole path. Only the first living entity that is not immune is
                // hurt, and the stone is then removed.
                if (!TornadoEntity.isImmuneToStorm(e) && e.isAlive()) {
                    e.hurt(e.damageSources().fallingBlock(this), 1f + getSize() * 2f);
                    discard();
                    return;
                }
            }
            // Hit ground?
            BlockPos below = blockPosition();
            // This also catches a stone that begins the tick inside a solid block, where the clip
            // finds no hit.
            if (hitBlock || !level().getBlockState(below).getCollisionShape(level(), below).isEmpty()) {
                discard();
            }
            // Max life
            if (lifeTicks > 200) discard();
        }
    }

    /**
     * A stored size below 0.1 is raised to 0.1 by setSize.
     */
    @Override protected void readAdditionalSaveData(CompoundTag c) { setSize(c.getFloat("size")); }
    @Override protected void addAdditionalSaveData(CompoundTag c) { c.putFloat("size", getSize()); }
    @Override public boolean isPickable() { return false; }
}
