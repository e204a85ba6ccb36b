// Stand-in for NeoForge's RenderNameTagEvent (net.neoforged.neoforge.client.event): before an entity's name plate is drawn.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/**
 * Has no name text, buffers, light or render decision, unlike NeoForge's.
 */
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final PoseStack poseStack;

    public RenderNameTagEvent(Entity entity, PoseStack poseStack) {
        this.entity = entity;
        this.poseStack = poseStack;
    }

    public Entity getEntity() { return entity; }

    public PoseStack getPoseStack() { return poseStack; }
}
