// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer): one vertex sink per render type; GUI quads reach the GUI frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer, new LinkedHashMap<>()); }

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final Map<RenderType, ByteBufferBuilder> fixedBuffers;
        private final Map<RenderType, BufferBuilder> started = new LinkedHashMap<>();

        public BufferSource(ByteBufferBuilder sharedBuffer, Map<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (type == RenderType.gui() && GuiGraphics.current() != null) return GuiGraphics.current().quadSink();
            // Unlike Minecraft, switching to another type does not flush the previous batch;
            // builders for all types share one buffer and stay open until endBatch.
            return started.computeIfAbsent(type, t -> new BufferBuilder(sharedBuffer, t.mode(), t.format()));
        }

        public void endBatch() { started.forEach((t, b) -> t.draw(b)); started.clear(); }
        public void endBatch(RenderType type) {
            BufferBuilder b = started.remove(type);
            if (b != null) type.draw(b);
        }
    }
}
