// Stand-in for Minecraft's Font (net.minecraft.client.gui): text metrics from a Java2D font; world-space text is a no-op.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontRenderContext frc = new FontRenderContext(null, true, true);

    public int width(String text) { return text == null ? 0 : (int) Math.ceil(awt.getStringBounds(text, frc).getWidth()); }
    public int width(Component text) { return width(text.getString()); }

    /**
     * Draws nothing here and only returns the end x; Minecraft's Font adds glyph quads to the
     * buffers.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
                           DisplayMode mode, int backgroundColor, int light) {
        return (int) x + width(text) + (shadow ? 1 : 0);
    }
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
                           DisplayMode mode, int backgroundColor, int light) {
        return drawInBatch(text.getString(), x, y, color, shadow, pose, buffers, mode, backgroundColor, light);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
