// Stand-in for Minecraft's ExperienceOrb (net.minecraft.world.entity): a falling orb holding experience.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft, this stub's orb never moves toward players or merges with nearby orbs; it only
 * falls, slows and expires.
 */
public class ExperienceOrb extends Entity {
    public int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.03, 0));
        move(MoverType.SELF, getDeltaMovement());
        float f = onGround() ? 0.6f * 0.98f : 0.98f;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
        if (!level().isClientSide && ++age >= 6000) discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        value = tag.getShort("Value");
        age = tag.getShort("Age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Value", (short) value);
        tag.putShort("Age", (short) age);
    }
}
