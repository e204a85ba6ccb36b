// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): draws fills, text and textures into a Java2D image and lists the texts.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class GuiGraphics {
    private static GuiGraphics current;
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final BufferedImage image;
    private final Graphics2D g;
    private final double scale;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();
    private final QuadSink quadSink = new QuadSink();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
        this.scale = minecraft.getWindow().getGuiScale();
        this.image = new BufferedImage(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight(), BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        current = this;
        // Each frame starts filled with the sky colour at the player's position, or with black
        // when there is no level or player, whereas Minecraft's GuiGraphics never clears and draws
        // over the rendered world.
        int sky = 0xFF000000;
        if (minecraft.level != null && minecraft.player != null) {
            Vec3 c = minecraft.level.getSkyColor(minecraft.player.position(), 0f);
            sky |= (int) (c.x * 255) << 16 | (int) (c.y * 255) << 8 | (int) (c.z * 255);
        }
        g.setColor(new Color(sky));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
    }

    /** Stand-in: the frame being drawn now, which GUI-type vertex buffers draw into. */
    public static GuiGraphics current() { return current; }
    public BufferedImage image() { return image; }
    public List<String> texts() { return texts; }
    public void writePng(File file) throws IOException { ImageIO.write(image, "png", file); }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() { bufferSource.endBatch(); }

    private Graphics2D prepare() {
        g.setTransform(new AffineTransform());
        Rectangle clip = scissors.peekLast();
        g.setClip(clip);
        Matrix4f m = pose.last().pose();
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        // Only the pose's 2D part (x/y scale, shear and translation) is used and z is dropped,
        // whereas Minecraft transforms vertices by the full matrix with depth.
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setTransform(t);
        g.setComposite(AlphaComposite.SrcOver);
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        prepare().setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
    /**
     * The z argument is ignored in this stub; Minecraft uses it as the fill's depth.
     */
    public void fill(int x1, int y1, int x2, int y2, int z, int color) { fill(x1, y1, x2, y2, color); }
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        texts.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        prepare().setFont(font.awt);
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
        return x + font.width(text) + (shadow ? 1 : 0);
    }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle((int) (x1 * scale), (int) (y1 * scale), (int) ((x2 - x1) * scale), (int) ((y2 - y1) * scale));
        Rectangle outer = scissors.peekLast();
        scissors.addLast(outer == null ? r : outer.intersection(r));
    }
    public void disableScissor() { scissors.pollLast(); }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int textureWidth, int textureHeight) {
        AbstractTexture t = minecraft.getTextureManager().getTexture(texture);
        NativeImage img = t instanceof DynamicTexture d ? d.getPixels() : null;
        // Only a DynamicTexture's pixels are drawn, sampled nearest per texel and converted from
        // NativeImage's ABGR to ARGB; any other texture becomes a grey box, whereas Minecraft
        // samples the bound texture on the GPU.
        if (img == null) {
            fill(x, y, x + width, y + height, 0xFF808080);
            return;
        }
        BufferedImage src = new BufferedImage(Math.max(1, uWidth), Math.max(1, vHeight), BufferedImage.TYPE_INT_ARGB);
        float sx = img.getWidth() / (float) textureWidth, sy = img.getHeight() / (float) textureHeight;
        for (int j = 0; j < vHeight; j++) {
            for (int i = 0; i < uWidth; i++) {
                int px = Math.min(img.getWidth() - 1, (int) ((u + i) * sx)), py = Math.min(img.getHeight() - 1, (int) ((v + j) * sy));
                int abgr = img.getPixelRGBA(px, py);
                src.setRGB(i, j, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
            }
        }
        prepare().drawImage(src, x, y, width, height, null);
    }
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Stand-in: the GUI vertex buffer's sink; every four coloured vertices fill one quad. */
    public QuadSink quadSink() { return quadSink; }

    public final class QuadSink implements VertexConsumer {
        private final float[] xs = new float[4], ys = new float[4];
        private int n;

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            xs[n] = x;
            ys[n] = y;
            n++;
            return this;
        }
        @Override public VertexConsumer setColor(int r, int gr, int b, int a) {
            // The quad is filled flat once its fourth vertex gets a colour, ignoring z, UVs,
            // normals and the pose; Minecraft's vertex buffers keep every attribute.
            if (n == 4) {
                n = 0;
                if (a == 0) return this;
                g.setTransform(new AffineTransform());
                g.setClip(scissors.peekLast());
                g.setTransform(AffineTransform.getScaleInstance(scale, scale));
                g.setColor(new Color(r, gr, b, a));
                Path2D.Float p = new Path2D.Float();
                p.moveTo(xs[0], ys[0]);
                for (int i = 1; i < 4; i++) p.lineTo(xs[i], ys[i]);
                p.closePath();
                g.fill(p);
            }
            return this;
        }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
