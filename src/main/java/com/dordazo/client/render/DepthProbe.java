package com.dordazo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.dordazo.DordaZo;
import com.dordazo.client.hud.WeatherHudOverlay;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Diagnostic: logs what the bound depth buffer holds at a few screen points, together with the
 *  current depth-test state.
 *
 *  No-op unless the debug HUD toggle ({@link WeatherHudOverlay#debugHud}) is on, and self-
 *  disarming: on any GL failure it logs, turns itself off, and lets the frame carry on. */
final class DepthProbe {
    private DepthProbe() {}

    /**
     * One shared buffer for every read. It is cleared before each glReadPixels so the value lands
     * at index 0.
     */
    private static final FloatBuffer PIX = BufferUtils.createFloatBuffer(1);

    private static boolean armed;
    private static long lastReport;

    /** Start of frame. Arms for at most one frame a second. */
    static void beginFrame() {
        armed = false;
        if (!WeatherHudOverlay.debugHud) return;
        long now = System.nanoTime();
        // 1_000_000_000 ns is one second between armed frames.
        if (now - lastReport < 1_000_000_000L) return;
        lastReport = now;
        armed = true;
    }

    /** Sample the depth at the centre and four quarter points of the viewport and log one line
     *  with the framebuffer, viewport and depth state. */
    static void sample(String tag) {
        if (!armed) return;
        try {
            // Capture both bindings so the read framebuffer can be put back after sampling.
            int drawFb = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            int readFb = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            int mainFb = Minecraft.getInstance().getMainRenderTarget().frameBufferId;
            boolean test = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            int func = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
            boolean mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            int[] vp = new int[4];
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);

            // glReadPixels reads from the read framebuffer, so point it at the target being drawn
            // into.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, drawFb);
            int x0 = vp[0], y0 = vp[1], w = vp[2], h = vp[3];
            StringBuilder sb = new StringBuilder();
            append(sb, "c", x0 + w / 2, y0 + h / 2);
            // GL window coordinates start bottom-left, so h * 3 / 4 is the upper quarter. For
            // example, a 1920x1080 viewport at 0,0 gives c=(960,540) and tl=(480,810).
            append(sb, "tl", x0 + w / 4, y0 + h * 3 / 4);
            append(sb, "tr", x0 + w * 3 / 4, y0 + h * 3 / 4);
            append(sb, "bl", x0 + w / 4, y0 + h / 4);
            append(sb, "br", x0 + w * 3 / 4, y0 + h / 4);
            // Put the read framebuffer back the way it was found.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFb);

            DordaZo.LOGGER.info(
                "[depthprobe] {} fb={}{} vp={}x{} test={} func={} mask={} |{}",
                tag, drawFb, drawFb == mainFb ? "(main)" : "",
                w, h, test ? "ON" : "off", funcName(func), mask, sb);
        } catch (Throwable t) {
            armed = false;
            DordaZo.LOGGER.warn("[depthprobe] read failed; probe off", t);
        }
    }

    /** End of frame: disarm so later draws within this frame aren't probed. */
    static void endFrame() {
        armed = false;
    }

    /** True while this frame is being probed. */
    static boolean isArmed() { return armed; }

    /** A point at view-space ({@code x,y,z}): where it lands on screen, the depth it would write,
     *  the depth the buffer holds at that pixel (both also as distances in metres), and whether a
     *  LEQUAL depth test would pass. Returns false when nothing was logged. */
    static boolean drop(Matrix4f pose, float x, float y, float z) {
        if (!armed) return false;
        try {
            // Projection × model-view × pose, so the pose applies to the point first.
            Matrix4f mvp = new Matrix4f(RenderSystem.getProjectionMatrix())
                .mul(RenderSystem.getModelViewMatrix())
                .mul(pose);
            Vector4f clip = mvp.transform(new Vector4f(x, y, z, 1f));
            // w <= 0 also avoids dividing by zero below.
            if (clip.w <= 0f) return false;                           // behind the camera - no pixel
            float dropNdcX = clip.x / clip.w, ndcY = clip.y / clip.w;
            if (dropNdcX < -1f || dropNdcX > 1f || ndcY < -1f || ndcY > 1f) return false; // off-screen
            // Maps NDC z from [-1,1] to [0,1]. For example, 0.98 becomes 0.99.
            float dropDepth = clip.z / clip.w * 0.5f + 0.5f;          // raw [0,1], depth-buffer space

            int[] vp = new int[4];
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
            // For example, ndcX 0 on a 1920-wide viewport gives 960. ndcX 1 gives 1920, which the
            // clamp below turns into 1919.
            int px = vp[0] + Math.round((dropNdcX * 0.5f + 0.5f) * vp[2]);
            int py = vp[1] + Math.round((ndcY * 0.5f + 0.5f) * vp[3]);
            px = Math.max(vp[0], Math.min(vp[0] + vp[2] - 1, px));     // clamp to the viewport
            py = Math.max(vp[1], Math.min(vp[1] + vp[3] - 1, py));

            int drawFb = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
            int readFb = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, drawFb); // sample the target we drew into
            PIX.clear();
            GL11.glReadPixels(px, py, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, PIX);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFb); // restore
            float bufDepth = PIX.get(0);
            // 1.0 is the far-plane value left where nothing was drawn.
            if (bufDepth >= 1f) return false;                         // only sky/miss: nothing to test

            DordaZo.LOGGER.info(
                "[depthprobe] drop at {}m  px=({},{})  dropDepth={} ({}m)  buffer={} ({}m)  LEQUAL={}",
                String.format("%.1f", Math.sqrt(x * x + y * y + z * z)),
                px, py,
                String.format("%.6f", dropDepth), String.format("%.1f", distance(dropDepth)),
                String.format("%.6f", bufDepth), String.format("%.1f", distance(bufDepth)),
                dropDepth <= bufDepth ? "PASS" : "FAIL");
            return true;
        } catch (Throwable t) {
            armed = false;
            DordaZo.LOGGER.warn("[depthprobe] drop probe failed; probe off", t);
            return false;
        }
    }

    /** Reads the depth of one pixel and appends it, with its distance when finite. */
    private static void append(StringBuilder sb, String name, int px, int py) {
        PIX.clear();
        GL11.glReadPixels(px, py, 1, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, PIX);
        float d = PIX.get(0);
        sb.append(' ').append(name).append('=')
          .append(String.format("%.6f", d));
        float dist = distance(d);
        sb.append(dist < 0 ? "" : String.format("(%.0fm)", dist));
    }

    private static float distance(float d) {
        // -1 means "no distance"; append prints nothing for it.
        if (d >= 1f) return -1f; // at the far plane: effectively beyond anything drawn this frame
        Matrix4f p = RenderSystem.getProjectionMatrix();
        // For a GL perspective, m22 = -(f+n)/(f-n) and m32 = -2fn/(f-n). For example, n=1, f=3
        // gives a=-2, b=-3, so near = -3/-3 = 1 and far = -3/-1 = 3.
        float a = p.m22(), b = p.m32();
        float denom = a - 1f;
        // a = ±1 would divide by zero when recovering near or far.
        if (Math.abs(denom) < 1e-9f || Math.abs(a + 1f) < 1e-9f) return -1f;
        // Recover near/far from the projection: near = b/(a-1), far = b/(a+1), d in [0,1]
        float near = b / denom;
        float far = b / (a + 1f);
        float ndc = d * 2f - 1f;
        float den = (far + near) - ndc * (far - near);
        if (Math.abs(den) < 1e-9f) return -1f;
        // For example, with n=1, f=3 and d=0.5: ndc 0, den 4, distance 6/4 = 1.5 m. d=0 gives 1
        // (near).
        return (2f * far * near) / den;
    }

    private static String funcName(int f) {
        return switch (f) {
            case GL11.GL_LESS -> "LESS";
            case GL11.GL_LEQUAL -> "LEQUAL";
            case GL11.GL_GREATER -> "GREATER";
            case GL11.GL_GEQUAL -> "GEQUAL";
            case GL11.GL_EQUAL -> "EQUAL";
            case GL11.GL_NOTEQUAL -> "NOTEQUAL";
            case GL11.GL_ALWAYS -> "ALWAYS";
            case GL11.GL_NEVER -> "NEVER";
            // Unknown functions are logged as their raw number.
            default -> Integer.toString(f);
        };
    }
}
