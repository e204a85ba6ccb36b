package com.dordazo.entity;

import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A block caught in the tornado's vortex. While attached to its tornado it is steered along the
 * same swirl (so it actually flies around the twister, plus a little chaotic jitter); when it
 * detaches it launches outward along a random ballistic arc and falls to the ground.
 */
public class DebrisEntity extends Entity {

    /**
     * Block state id synced to clients, stored as a plain int.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE_ID =
            SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.INT);

    /**
     * -1 means no resolved parent. The UUID is kept so the parent can be found again after its
     * runtime id changes.
     */
    private int parentId = -1;
    private UUID parentUuid;

    private int life;
    private int maxLife = 160;
    private boolean detached;

    // Client interpolation target toward the server-authoritative pose.
    private double lerpTargetX, lerpTargetY, lerpTargetZ;
    private int lerpTicks;

    public DebrisEntity(EntityType<? extends DebrisEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // we move it ourselves, vanilla physics would fight the vortex
    }

    public DebrisEntity(Level level, BlockState state, TornadoEntity parent) {
        this(ModEntities.DEBRIS.get(), level);
        setBlockState(state);
        this.parentId = parent.getId();
        this.parentUuid = parent.getUUID();
        RandomSource rng = level.random;
        int lmin = WeatherConfig.debrisLifetimeMin();
        // The bound is forced to at least lmin + 1 so nextInt gets a positive bound. For example,
        // min 100 and max 100 give maxLife 100 every time.
        int lmax = Math.max(lmin + 1, WeatherConfig.debrisLifetimeMax());
        this.maxLife = lmin + rng.nextInt(lmax - lmin); // randomised per piece
    }

    /** Free-falling debris with no parent tornado. */
    public DebrisEntity(Level level, BlockState state) {
        this(ModEntities.DEBRIS.get(), level);
        setBlockState(state);
        this.detached = true; // gravity takes over; no parent to orbit
        RandomSource rng = level.random;
        int lmin = WeatherConfig.debrisLifetimeMin();
        int lmax = Math.max(lmin + 1, WeatherConfig.debrisLifetimeMax());
        this.maxLife = lmin + rng.nextInt(lmax - lmin); // randomised per piece
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Dirt is only the default until setBlockState runs.
        builder.define(DATA_STATE_ID, Block.getId(Blocks.DIRT.defaultBlockState()));
    }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_STATE_ID, Block.getId(state));
    }

    public BlockState getBlockState() {
        return Block.stateById(this.entityData.get(DATA_STATE_ID));
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        lerpTargetX = x;
        lerpTargetY = y;
        lerpTargetZ = z;
        // At least two steps, so each client tick moves at most half the remaining gap.
        lerpTicks = Math.max(2, steps);
    }

    @Override
    public void tick() {
        super.tick();
        life++;

        if (level().isClientSide) {
            // Each tick covers 1/lerpTicks of the remaining distance. For example, 3 ticks left
            // and 6 blocks away moves 2 blocks.
            if (lerpTicks > 0) {
                setPos(
                        getX() + (lerpTargetX - getX()) / lerpTicks,
                        getY() + (lerpTargetY - getY()) / lerpTicks,
                        getZ() + (lerpTargetZ - getZ()) / lerpTicks);
                lerpTicks--;
            } else {
                // Once interpolation runs out, the last velocity is extrapolated.
                setPos(getX() + getDeltaMovement().x, getY() + getDeltaMovement().y, getZ() + getDeltaMovement().z);
            }
            return;
        }

        if (!(level() instanceof ServerLevel level)) {
            return;
        }

        Entity parent = parentId >= 0 ? level.getEntity(parentId) : null;
        if (parent == null && parentUuid != null) {
            // Re-resolve the parent by UUID (its entity id may have changed, e.g. after a reload)
            parent = level.getEntity(parentUuid);
            // On a failed lookup the UUID is dropped, so the piece stays orphaned from then on and
            // goes ballistic.
            parentId = parent != null ? parent.getId() : -1;
            if (parent == null) {
                parentUuid = null;
            }
        }

        float noise = WeatherConfig.debrisVelocityNoise();
        // Set when the piece leaves its live funnel this tick, so the detached branch below flings it.
        boolean shed = false;

        // --- Attached: ride the parent's vortex flow (with a small chance to shed each tick) ---
        if (parent instanceof TornadoEntity tornado && tornado.isAlive() && !detached) {
            // A 20-tick grace period, then a 1% chance each tick to shed.
            if (life > 20 && random.nextFloat() < 0.01f) {
                shed = true;
            } else {
                double[] v = tornado.vortexVec(getX(), getY(), getZ());
                double jitter = (random.nextDouble() - 0.5) * 0.12 * noise;
                double blend = 0.30; // blend toward the tangential flow for smooth orbiting
                Vec3 cur = getDeltaMovement();
                // Keeps 70% of the old velocity and takes 30% of the vortex flow. Jitter is added
                // only horizontally.
                Vec3 next = cur.scale(1.0 - blend)
                        .add((v[0] + jitter) * blend, v[1] * blend, (v[2] + jitter) * blend)
                        .add(0, -0.02, 0); // slight weight
                setDeltaMovement(next);
                setPos(getX() + next.x, getY() + next.y, getZ() + next.z);
                // Detaches once more than a block below the tornado's position or past maxLife.
                if (getY() < tornado.getY() - 1.0 || life > maxLife) {
                    shed = true;
                }
            }
        }

        // --- Detached (or orphaned): ballistic fling -> settle -> discard ---
        if (!(parent instanceof TornadoEntity tdone && tdone.isAlive()) || detached || shed) {
            // The kick is applied only on the first detached tick; later ticks get just gravity
            // and drag. Pieces from the free-falling constructor start detached and never get it.
            if (!detached) {
                detached = true;
                double fling = WeatherConfig.debrisFlingSpeed(); // tunable; higher = faster throws
                double a = random.nextDouble() * Math.PI * 2;
                // Horizontal speed is 0.5 to 3.5 times fling, scaled by 1 + noise, in a random
                // direction.
                double horiz = fling * (0.5 + random.nextDouble() * 3.0) * (1f + noise);
                Vec3 cur = getDeltaMovement();
                setDeltaMovement(cur.add(
                        Math.cos(a) * horiz + (random.nextDouble() - 0.5) * fling * (1f + noise),
                        (0.1 + random.nextDouble() * 1.2) * fling * (1f + noise),
                        Math.sin(a) * horiz + (random.nextDouble() - 0.5) * fling * (1f + noise)));
            }
            // gravity + drag
            Vec3 m = getDeltaMovement().add(0, -0.04, 0).scale(0.98);
            setDeltaMovement(m);
            setPos(getX() + m.x, getY() + m.y, getZ() + m.z);

            // throw damage to things we slam through
            for (LivingEntity l : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.2))) {
                // Runs every tick, so anything the piece stays inside takes 2 damage per tick.
                if (!TornadoEntity.isImmuneToStorm(l) && l.isAlive()) {
                    l.hurt(l.damageSources().fallingBlock(this), 2f);
                }
            }

            // despawn once landed against something solid (or after a lifetime backstop)
            BlockPos below = blockPosition();
            // Tests the block containing the piece's position, so it fires once the piece has
            // entered a block with a collision shape.
            boolean grounded = !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
            // Backstop of 120 ticks past maxLife for pieces that never land.
            if (grounded || life > maxLife + 120) {
                this.discard();
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setBlockState(Block.stateById(tag.getInt("state")));
        // Runtime ids are not saved; the parent is re-resolved from the UUID on the first tick.
        parentId = -1;
        parentUuid = tag.hasUUID("parentUuid") ? tag.getUUID("parentUuid") : null;
        life = tag.getInt("life");
        // A missing key reads as 0, so an attached piece detaches on its next tick.
        maxLife = tag.getInt("maxLife");
        detached = tag.getBoolean("detached");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("state", Block.getId(getBlockState()));
        if (parentUuid != null) {
            tag.putUUID("parentUuid", parentUuid);
        }
        tag.putInt("life", life);
        tag.putInt("maxLife", maxLife);
        tag.putBoolean("detached", detached);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
