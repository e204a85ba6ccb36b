// Stand-in for Minecraft's RenderBuffers (net.minecraft.client.renderer).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

public class RenderBuffers {
    /**
     * No fixed per-type buffers, unlike Minecraft.
     */
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786432));

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
