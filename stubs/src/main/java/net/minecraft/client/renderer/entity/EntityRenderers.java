// Stand-in for Minecraft's EntityRenderers (net.minecraft.client.renderer.entity): renderer providers by entity type.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();

    private EntityRenderers() {}

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /**
     * The game has no such method and renders through EntityRenderDispatcher; here each type's
     * renderer is built lazily, and rebuilt after re-registering.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> void render(T entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRendererProvider<?> p = PROVIDERS.get(entity.getType());
        if (p == null) return;
        EntityRenderer<T> r = (EntityRenderer<T>) RENDERERS.computeIfAbsent(entity.getType(), t -> p.create(new EntityRendererProvider.Context()));
        r.render(entity, entity.getYRot(), partialTick, pose, buffers, light);
    }
}
