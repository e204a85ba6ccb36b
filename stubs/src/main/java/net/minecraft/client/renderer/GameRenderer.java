// Stand-in for Minecraft's GameRenderer (net.minecraft.client.renderer): camera, lightmap and the built-in shaders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;

public class GameRenderer implements AutoCloseable {
    /**
     * Fixed static shaders, never loaded from resources as in Minecraft.
     */
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", DefaultVertexFormat.POSITION_COLOR);
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR);
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.lightTexture = new LightTexture(this, minecraft);
    }

    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }

    public Camera getMainCamera() { return mainCamera; }
    public LightTexture lightTexture() { return lightTexture; }
    public float getRenderDistance() { return minecraft.options.getEffectiveRenderDistance() * 16f; }
    public Matrix4f getProjectionMatrix(double fov) {
        return new Matrix4f().setPerspective((float) Math.toRadians(fov),
                (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight(), 0.05f, getRenderDistance() * 4f);
    }
    /**
     * Only refreshes the lightmap; Minecraft's tick also advances the camera and held-item view.
     */
    public void tick() { lightTexture.tick(); }
    @Override public void close() { lightTexture.close(); }
}
