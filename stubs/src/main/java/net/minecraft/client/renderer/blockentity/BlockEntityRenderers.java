// Stand-in for Minecraft's BlockEntityRenderers (net.minecraft.client.renderer.blockentity): renderer providers by block entity type.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {}

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> getRenderer(T be) {
        BlockEntityRendererProvider<?> p = PROVIDERS.get(be.getType());
        if (p == null) return null;
        // Built lazily and cached per type here; Minecraft builds all renderers at once on
        // resource reload.
        return (BlockEntityRenderer<T>) RENDERERS.computeIfAbsent(be.getType(), t -> p.create(new BlockEntityRendererProvider.Context()));
    }

    public static <T extends BlockEntity> void render(T be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        BlockEntityRenderer<T> r = getRenderer(be);
        if (r != null) r.render(be, partialTick, pose, buffers, light, overlay);
    }
}
