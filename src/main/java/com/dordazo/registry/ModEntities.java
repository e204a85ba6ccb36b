/*
 * Declares three deferred entity types under "dordazo", all in the MISC category, each with a
 * hitbox size, a client tracking range and an update interval.
 */
package com.dordazo.registry;

import com.dordazo.entity.DebrisEntity;
import com.dordazo.entity.TornadoEntity;
import com.dordazo.entity.TumbleweedEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private ModEntities() {
    }

    public static final DeferredRegister<EntityType<?>> REGISTER =
            DeferredRegister.create(Registries.ENTITY_TYPE, "dordazo");

    /**
     * The hitbox is 6 blocks wide and 96 tall. The tracking range of 64 is counted in chunks, and
     * an update interval of 1 sends movement updates every tick. fireImmune() means fire and lava
     * do no damage to it.
     */
    public static final Supplier<EntityType<TornadoEntity>> TORNADO = REGISTER.register("tornado", () ->
            EntityType.Builder.of(TornadoEntity::new, MobCategory.MISC)
                    .sized(6.0f, 96.0f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .fireImmune()
                    .build("tornado"));

    /**
     * Tracked over only 6 chunks and synced every 2 ticks, so clients see it from a shorter
     * distance and get fewer updates than the tornado.
     */
    public static final Supplier<EntityType<TumbleweedEntity>> TUMBLEWEED = REGISTER.register("tumbleweed", () ->
            EntityType.Builder.of(TumbleweedEntity::new, MobCategory.MISC)
                    .sized(0.8f, 0.8f)
                    .clientTrackingRange(6)
                    .updateInterval(2)
                    .build("tumbleweed"));

    /**
     * The explicit type argument on of fixes the builder's type to DebrisEntity. Debris is tracked
     * over 10 chunks and updated every tick.
     */
    public static final Supplier<EntityType<DebrisEntity>> DEBRIS = REGISTER.register("debris", () ->
            EntityType.Builder.<DebrisEntity>of(DebrisEntity::new, MobCategory.MISC)
                    .sized(0.9f, 0.9f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("debris"));
}
