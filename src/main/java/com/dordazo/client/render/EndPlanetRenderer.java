package com.dordazo.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordazo.client.EndDayNight;
import com.dordazo.config.WeatherConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/**
 * The End's sky body: a planet plus ring, drawn as a fullscreen pass after the weather stage.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class EndPlanetRenderer {
    private EndPlanetRenderer() {
    }

    /**
     * One builder is reused on every frame. It only ever holds the four vertices of the fullscreen
     * quad, so 2048 bytes is plenty.
     */
    private static final ByteBufferBuilder BUFFER = new ByteBufferBuilder(2048);

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        // Only the after-weather stage does anything. Other stages return before the day/night
        // values are touched.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        // Cleared before the guards below so nothing leaves the planet dimming the world.
        EndDayNight.set(0f);
        // Ambient is 0 here and becomes 0.5 only on the path that actually draws the planet.
        EndDayNight.setAmbient(0f);
        if (!WeatherConfig.endPlanetEnabled()) return;
        if (!WeatherConfig.passiveClouds()) return;
        if (WeatherConfig.cloudRenderMode() != WeatherConfig.CloudRenderMode.RAYMARCHED) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != Level.END) return;
        ShaderInstance shader = WeatherShaders.endPlanet();
        if (shader == null) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();

        // View-projection sans translation, inverted, for per-pixel ray directions.
        Matrix4f proj = new Matrix4f(RenderSystem.getProjectionMatrix());
        // Match the pose the world was drawn with, including any camera roll, so the planet stays
        // put against the sky.
        float camRoll = StormBodyTilt.cameraRollDegrees();
        Matrix4f view = new Matrix4f();
        // This gives a matrix of roll * pitch * yaw, so a direction is turned by yaw first, then
        // pitch, then roll. There is no translation because the rays are directions and the planet
        // centre is passed relative to the camera.
        if (camRoll != 0f) view.rotateZ((float) Math.toRadians(camRoll));
        view.rotateX((float) Math.toRadians(camera.getXRot()));
        view.rotateY((float) Math.toRadians(camera.getYRot() + 180f));
        Matrix4f invVP = new Matrix4f(new Matrix4f(proj).mul(view)).invert();

        float radius = WeatherConfig.endPlanetRadius();
        float depth = WeatherConfig.endPlanetDepth();
        // Planet centre relative to the camera; it sits below the world origin, its top at -depth.
        double cx = 0 - cam.x;
        // With radius 100, depth 50 and the camera at y 64, cy is -150 - 64 = -214, and the
        // planet's top sits at y -50.
        double cy = -(depth + radius) - cam.y;
        double cz = 0 - cam.z;

        // Orbit axis h lies horizontal at the ring azimuth; the ring normal is tilted up from it.
        double az = Math.toRadians(WeatherConfig.endPlanetRingAzimuth());
        double tilt = Math.toRadians(WeatherConfig.endPlanetRingTilt());
        // h is unit length because hy is 0 and cos² + sin² = 1, as rotAbout requires. At tilt 0
        // the ring normal equals h; at tilt 90 it points straight up.
        float hx = (float) Math.cos(az), hy = 0f, hz = (float) Math.sin(az);
        float n0x = (float) (Math.cos(az) * Math.cos(tilt));
        float n0y = (float) Math.sin(tilt);
        float n0z = (float) (Math.sin(az) * Math.cos(tilt));

        // The partial tick keeps the orbit and spin smooth between game ticks.
        double now = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float orbit = phase(now, WeatherConfig.endPlanetOrbitMinutes()); // about the orbit axis h
        float spin = phase(now, WeatherConfig.endPlanetSpinMinutes()); // about its own axis
        // Ring turns on half the planet's spin period, i.e. twice as fast.
        float ringSpin = phase(now, WeatherConfig.endPlanetSpinMinutes() * 0.5);

        // Sun direction from the configured pitch and yaw.
        double ly = Math.toRadians(WeatherConfig.endPlanetLightPitch());
        double lyaw = Math.toRadians(WeatherConfig.endPlanetLightYaw());
        // Pitch is measured up from the horizon and yaw turns in the x/z plane, so the vector has
        // unit length.
        double lx0 = Math.cos(ly) * Math.cos(lyaw), ly0 = Math.sin(ly), lz0 = Math.cos(ly) * Math.sin(lyaw);

        // Sun direction and ring normal turn together about the orbit axis h, so they stay rigid.
        float[] lr = rotAbout(lx0, ly0, lz0, hx, hy, hz, orbit);
        float lx = lr[0], lyy = lr[1], lz = lr[2];
        float[] nn = rotAbout(n0x, n0y, n0z, hx, hy, hz, orbit);
        float nx = nn[0], ny = nn[1], nz = nn[2];

        RenderTarget rt = mc.getMainRenderTarget();
        setMat(shader, "InvViewProj", invVP);
        set2(shader, "TargetSize", (float) rt.width, (float) rt.height);
        set4(shader, "Planet", (float) cx, (float) cy, (float) cz, radius);
        set4(shader, "Ring", radius * WeatherConfig.endPlanetRingInner(),
                radius * WeatherConfig.endPlanetRingOuter(), WeatherConfig.endPlanetRingOpacity(),
                WeatherConfig.endPlanetBandStrength());
        set4(shader, "Axis", nx, ny, nz, WeatherConfig.endPlanetQuality());
        set4(shader, "Orbit", hx, hy, hz, 0f);
        set4(shader, "Light", lx, lyy, lz, WeatherConfig.endPlanetBrightness());
        // The sun size in degrees is passed as its cosine, e.g. 2° gives about 0.9994.
        float sunCos = (float) Math.cos(Math.toRadians(WeatherConfig.endPlanetSunSize()));
        set4(shader, "Sun", sunCos, WeatherConfig.endPlanetSunBrightness(),
                WeatherConfig.endPlanetStars(), WeatherConfig.endPlanetSkyBlack());
        set4(shader, "Spin", orbit, spin, ringSpin, WeatherConfig.endPlanetNightDarkness());
        set4(shader, "Extra", 0f, 0f, WeatherConfig.endPlanetShine(), 0f);
        // Night when the sun is below the horizon or hidden behind the planet.
        float nightAlt = 1f - smooth01(lyy, -0.16f, 0.16f);
        double dC = Math.sqrt(cx * cx + cy * cy + cz * cz);
        // This is the planet's angular radius, asin(r/d). The distance is floored at radius + 1 so
        // the argument stays below 1 when the camera is at or inside the planet. With r 100 and d
        // 200 it is asin 0.5, about 0.524 rad.
        float angPlanet = (float) Math.asin(Math.min(radius / Math.max(dC, radius + 1.0), 1.0));
        // This is the angle between the sun and the planet centre. The light vector is unit
        // because rotation keeps its length. The dot product is clamped to [-1, 1] so rounding
        // cannot push acos out of range, and the divisor is floored at 1e-4 to avoid dividing by
        // zero.
        float angSun = (float) Math.acos(Math.max(-1.0,
                Math.min(1.0, (lx * cx + lyy * cy + lz * cz) / Math.max(dC, 1e-4))));
        // The eclipse factor is 1 when the sun is 0.1 rad inside the planet's disc, fading to 0 at
        // 0.1 rad outside it.
        float ecl = 1f - smooth01(angSun, angPlanet - 0.10f, angPlanet + 0.10f);
        // Taking the max means either cause alone is enough to darken the world.
        float nightAmt = Math.max(nightAlt, ecl);
        EndDayNight.set(nightAmt * WeatherConfig.endPlanetNightDarkness());
        EndDayNight.setAmbient(0.5f);

        // The shader reads a snapshot of the depth: sampling the live attachment mid-draw is undefined.
        shader.setSampler("DepthSampler", copiedDepth(rt));
        // The uniforms and sampler above must already be set when this draws.
        drawFullscreen();
    }

    /**
     * Angle in radians of a cycle with period {@code periodMinutes} at {@code ticks}, wrapped to one
     * turn; 0 when the period is not positive.
     */
    private static float phase(double ticks, double periodMinutes) {
        if (periodMinutes <= 0) return 0f;
        // 20 ticks a second and 60 seconds a minute make 1200 ticks a minute. For a 10-minute
        // period (12000 ticks), tick 18000 wraps to 6000 and gives π.
        double period = periodMinutes * 60.0 * 20.0;
        double t = ticks % period;
        // Java's % keeps the sign of the dividend, so a negative time is shifted into [0, period).
        // Wrapping before the float cast also keeps the value small enough to stay precise.
        if (t < 0) t += period;
        return (float) (t / period * (Math.PI * 2.0));
    }

    /** Rotate (vx,vy,vz) about the unit (ax,ay,az) through {@code ang} (Rodrigues). */
    private static float[] rotAbout(double vx, double vy, double vz, double ax, double ay, double az, double ang) {
        // Rodrigues: v cos + (a × v) sin + a (a · v)(1 − cos). This is correct only for a unit
        // axis.
        double c = Math.cos(ang), s = Math.sin(ang);
        double d = ax * vx + ay * vy + az * vz;
        double crx = ay * vz - az * vy, cry = az * vx - ax * vz, crz = ax * vy - ay * vx;
        return new float[]{
                (float) (vx * c + crx * s + ax * d * (1 - c)),
                (float) (vy * c + cry * s + ay * d * (1 - c)),
                (float) (vz * c + crz * s + az * d * (1 - c))
        };
    }

    private static float smooth01(float x, float e0, float e1) {
        // The edges must differ, or this divides by zero.
        float t = (x - e0) / (e1 - e0);
        t = t < 0 ? 0 : (t > 1 ? 1 : t);
        return t * t * (3f - 2f * t);
    }

    private static void drawFullscreen() {
        // The identity pose leaves the ±1 corners as given.
        Matrix4f id = new Matrix4f();
        MultiBufferSource.BufferSource src = MultiBufferSource.immediate(BUFFER);
        VertexConsumer vc = src.getBuffer(WeatherRenderTypes.END_PLANET);
        vc.addVertex(id, -1f, -1f, 0f);
        vc.addVertex(id, 1f, -1f, 0f);
        vc.addVertex(id, 1f, 1f, 0f);
        vc.addVertex(id, -1f, 1f, 0f);
        // This flushes just this render type now, while the uniforms set above are still in place.
        src.endBatch(WeatherRenderTypes.END_PLANET);
    }

    /**
     * A depthTex of 0 means nothing has been allocated yet. Sizes of -1 force allocation on the
     * first call.
     */
    private static int depthTex, depthW = -1, depthH = -1;

    private static int copiedDepth(RenderTarget rt) {
        // The texture is reallocated on the first call and on every resize, and the old id is
        // released first.
        if (rt.width != depthW || rt.height != depthH || depthTex == 0) {
            if (depthTex != 0) TextureUtil.releaseTextureId(depthTex);
            depthTex = TextureUtil.generateTextureId();
            GlStateManager._bindTexture(depthTex);
            // Nearest filtering makes each pixel read its own depth, not a blend of neighbours.
            // Clamping stops edge reads from wrapping around.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // Storage is allocated with no data; the copy below fills it.
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH_COMPONENT24,
                    rt.width, rt.height, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT, null);
            depthW = rt.width;
            depthH = rt.height;
        } else {
            GlStateManager._bindTexture(depthTex);
        }
        // This copies from whichever framebuffer is bound for reading into the texture bound
        // above, which stays bound after return.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, rt.width, rt.height);
        return depthTex;
    }

    private static void setMat(ShaderInstance shader, String name, Matrix4f matrix) {
        Uniform u = shader.getUniform(name);
        // A uniform the shader does not declare is skipped, so the draw still goes ahead.
        if (u != null) u.set(matrix);
    }

    private static void set4(ShaderInstance shader, String name, float x, float y, float z, float w) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(x, y, z, w);
    }

    private static void set2(ShaderInstance shader, String name, float x, float y) {
        Uniform u = shader.getUniform(name);
        if (u != null) u.set(x, y);
    }
}
