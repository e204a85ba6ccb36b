// Stand-in for Minecraft's ItemEntity (net.minecraft.world.entity.item): a dropped stack that falls and is picked up.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, new net.minecraft.network.syncher.EntityDataSerializer<ItemStack>() {
                @Override public ItemStack copy(ItemStack s) { return s.copy(); }
            });
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        float f = onGround() ? 0.6f * 0.98f : 0.98f;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
        if (level().isClientSide) return;
        if (++age >= 6000) {
            discard();
            return;
        }
        if (pickupDelay == 0) {
            // Pickup runs from the item's own tick here, while in Minecraft the player's tick
            // touches nearby items; merging with neighbouring item entities is absent.
            for (Player p : level().players()) {
                if (!p.isAlive() || p.isSpectator() || !p.getBoundingBox().inflate(1, 0.5, 1).intersects(getBoundingBox())) continue;
                ItemStack stack = getItem();
                int before = stack.getCount();
                p.getInventory().add(stack);
                if (stack.getCount() != before) entityData.set(DATA_ITEM, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
                if (stack.isEmpty()) {
                    discard();
                    return;
                }
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        setItem(ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")));
        if (getItem().isEmpty()) discard();
    }
}
