// Stand-in for Minecraft's BlockEntityRendererProvider (net.minecraft.client.renderer.blockentity).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Reads the Minecraft singleton per call, storing nothing.
     */
    class Context {
        public BlockRenderDispatcher getBlockRenderDispatcher() { return Minecraft.getInstance().getBlockRenderer(); }
        public Font getFont() { return Minecraft.getInstance().font; }
    }
}
