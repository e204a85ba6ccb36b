// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): health, damage, death, walking physics.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private float health;
    private float lastHurt;
    protected boolean dead;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    /**
     * Fixed at 20 here, whereas Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() { return 20f; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0f, getMaxHealth()); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0f; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0f; }

    /**
     * Only a removed entity counts as invulnerable here; Minecraft also honours the invulnerable
     * flag and damage-type immunities such as fire.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No armour, effects, knockback or events are applied here, unlike Minecraft's hurt.
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
        }
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        Component msg = Component.translatable("death.attack." + source.getMsgId(), getDisplayName());
        if (this instanceof Player) System.out.println("[chat] " + msg.getString());
        // Non-players vanish at once here, whereas Minecraft keeps a dead mob for its death
        // animation and removes it after 20 ticks.
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        int dmg = Mth.ceil((distance - 3f) * multiplier);
        if (dmg <= 0) return false;
        hurt(source, dmg);
        return true;
    }

    protected boolean hasGravity() { return !noPhysics; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) aiStep();
    }

    public void aiStep() {
        if (isDeadOrDying()) deathTime++;
        setTicksFrozen(Math.max(0, getTicksFrozen() - 2));
        if (tickCount % 40 == 0 && isFullyFrozen() && canFreeze()) hurt(damageSources().freeze(), 1f);
        travel();
    }

    /** Moves by the current motion, then applies gravity, drag and ground friction. */
    protected void travel() {
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        float friction = onGround() ? 0.6f * 0.91f : 0.91f;
        double vy = hasGravity() ? (v.y - 0.08) * 0.98 : v.y * 0.6;
        double vx = v.x * friction, vz = v.z * friction;
        setDeltaMovement(Math.abs(vx) < 0.003 ? 0 : vx, Math.abs(vy) < 0.003 ? 0 : vy, Math.abs(vz) < 0.003 ? 0 : vz);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) health = tag.getFloat("Health");
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
}
