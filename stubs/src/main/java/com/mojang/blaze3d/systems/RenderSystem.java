// Stand-in for Minecraft's RenderSystem (com.mojang.blaze3d.systems): keeps matrices and the current shader; GL state is a no-op.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.pipeline.RenderCall;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public final class RenderSystem {
    private RenderSystem() {}
    private static final Matrix4f PROJECTION = new Matrix4f().setPerspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 1024f);
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static ShaderInstance shader;

    public static Matrix4f getProjectionMatrix() { return PROJECTION; }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static void setProjectionMatrix(Matrix4f m) { PROJECTION.set(m); }
    public static ShaderInstance getShader() { return shader; }
    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    /**
     * Runs the call at once on the calling thread; Minecraft's queues it when the caller is not on
     * the render thread.
     */
    public static void recordRenderCall(RenderCall call) { call.execute(); }
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFuncSeparate(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst,
                                         GlStateManager.SourceFactor srcA, GlStateManager.DestFactor dstA) {}
    public static void depthMask(boolean flag) {}
    public static void depthFunc(int func) {}
}
