package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.config.WeatherConfig;
import com.dordazo.network.TornadoSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side precipitation particles: short rain streaks, camera-facing snow
 * flakes, low-riding sand grains and tumbling hail. Drops are simulated per tick
 * ({@link #tick}), removed as soon as they meet the heightmap surface, pulled into
 * orbit near touched-down tornadoes, and drawn after the vanilla weather pass.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class RainStreakRenderer {

    private RainStreakRenderer() {}

    /**
     * One 1 MiB buffer, reused by the immediate source every frame.
     */
    private static final ByteBufferBuilder BUFFER = new ByteBufferBuilder(1 << 20);
    /**
     * Cap on live drops. Once it is reached, spawn returns null and the drop is simply not
     * created.
     */
    private static final int MAX_PARTICLES = 20_000;

    /** State is per-world — clear it when a world loads. */
    public static void resetForNewWorld() {
        DROPS.clear();
    }

    /**
     * xo/yo/zo hold the position at the start of the last tick and are used for render
     * interpolation. snow selects the camera-facing quad pass, and kind selects the physics in
     * tick.
     */
    private static final class Drop {
        double x, y, z;
        double xo, yo, zo;
        double vx, vy, vz;
        int life;
        int age;
        float size;
        boolean snow;
        int variant;
        /** 0 rain, 1 snow, 2 sand, 3 hail. */
        int kind;
        /** Hail spin phase (rad) + rate (rad/tick); per-drop so the flecks tumble/differ. */
        float spin;
        float spinRate;
        /** Per-particle tint, multiplied by the day-lit brightness at render time. */
        float cr = 0.95f, cg = 0.97f, cb = 1.0f;
    }

    private static final List<Drop> DROPS = new ArrayList<>();

    /** Per-plane brightness for the three crossed hail planes. */
    private static final float[] HAIL_FACE = {1.00f, 0.86f, 0.74f};

    /** Ticks a hail fleck lives before it is drawn; after that it fades in. */
    private static final int HAIL_REVEAL = 2;

    /**
     * Per-tick column→surface-Y cache over a square centered on the player. One
     * heightmap read per column per tick, shared by every drop over that column.
     */
    private static final int SURF_R = 48;
    private static final int SURF_N = SURF_R * 2;
    private static final int[] SURF_H = new int[SURF_N * SURF_N];
    private static final int[] SURF_GEN = new int[SURF_N * SURF_N];
    private static int surfGen, surfMinX, surfMinZ;

    /** Start a new tick's cache, centered on the player. */
    private static void beginSurfaceTick(LocalPlayer player) {
        surfGen++;
        // The grid spans floor(player)-48 through floor(player)+47 on each axis, 96 columns. Drops
        // are culled at 28 blocks, so their lookups normally hit the cache.
        surfMinX = Mth.floor(player.getX()) - SURF_R;
        surfMinZ = Mth.floor(player.getZ()) - SURF_R;
    }

    /** The world's blocking surface Y under (x,z); cached per tick inside the grid,
     *  a raw heightmap read beyond it. */
    public static int surfaceAt(Minecraft mc, double x, double z) {
        int ix = Mth.floor(x), iz = Mth.floor(z);
        int gx = ix - surfMinX, gz = iz - surfMinZ;
        if (gx < 0 || gz < 0 || gx >= SURF_N || gz >= SURF_N) {
            return mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, ix, iz);
        }
        // Row-major index: gx=3, gz=2 gives 2*96+3 = 195.
        int idx = gz * SURF_N + gx;
        // A cell counts as cached only when its stamp equals surfGen. Bumping surfGen invalidates
        // the whole grid without clearing either array.
        if (SURF_GEN[idx] != surfGen) {
            SURF_GEN[idx] = surfGen;
            SURF_H[idx] = mc.level.getHeight(Heightmap.Types.MOTION_BLOCKING, ix, iz);
        }
        return SURF_H[idx];
    }

    /** Spawn a rain streak with the given velocity (blocks/tick). */
    public static void spawnRain(double x, double y, double z, double vx, double vy, double vz, RandomSource rng) {
        Drop d = spawn(x, y, z, vx, vy, vz);
        if (d == null) return;
        // Lives 40 to 59 ticks.
        d.life = 40 + rng.nextInt(20);      // short-lived
        d.size = 0.009f + rng.nextFloat() * 0.007f; // very thin; length adds presence
        d.snow = false;
        d.kind = 0;
    }

    /** Spawn a slow, fluttering, falling snowflake with the given velocity. */
    public static void spawnSnow(double x, double y, double z, double vx, double vy, double vz, RandomSource rng) {
        Drop d = spawn(x, y, z, vx, vy, vz);
        if (d == null) return;
        d.life = 80 + rng.nextInt(60);
        d.size = 0.028f + rng.nextFloat() * 0.020f; // big, soft flakes
        d.snow = true;
        d.kind = 1;
        d.cr = 0.95f; d.cg = 0.97f; d.cb = 1.0f;    // white snow (multiplied by bright)
        d.variant = rng.nextInt(WeatherRenderTypes.SNOW_FLAKE.length); // random flake shape
    }

    /** Low-rider sand/dust: a slow, small grain tinted with the given colour, drifting
     *  with the wind (see {@link #tick}) and removed once it sinks below the surface. */
    public static void spawnSand(double x, double y, double z, double vx, double vy, double vz,
                                 RandomSource rng, float r, float g, float b) {
        // Sand drifts slowly: scale its whole velocity down.
        final double HUG = 0.55;
        Drop d = spawn(x, y, z, vx * HUG, vy * HUG, vz * HUG);
        if (d == null) return;
        // Dividing by HUG stretches life to about 127 to 216 ticks, so the slowed grain covers a
        // similar distance.
        d.life = (int) ((70 + rng.nextInt(50)) / HUG); // lives longer to match the slower drift
        d.size = 0.006f + rng.nextFloat() * 0.006f;    // thin, low-profile grains
        // Sand shares the snow flag so the render pass draws it as a flat billboard. Only kind 2
        // selects its physics in tick, and variant 0 draws it with the first flake texture.
        d.snow = true;          // camera-facing quad path (same as snow)
        d.kind = 2;             // sand drift in tick
        d.cr = r; d.cg = g; d.cb = b;
        d.variant = 0;
    }

    /**
     * Spawn one tumbling hail fleck: mostly small pellets, some medium stones and
     * a few large ones. Tint is plain ice white.
     */
    public static void spawnHail(double x, double y, double z, double vx, double vy, double vz, RandomSource rng) {
        Drop d = spawn(x, y, z, vx, vy, vz);
        if (d == null) return;
        d.life = 60 + rng.nextInt(30);
        // Size roll: 70% small, 25% medium, 5% large.
        float k = rng.nextFloat();
        // Model sizes: small 0.05-0.15, medium 0.15-0.27, large 0.27-0.42. Scaling by 0.30 gives
        // the half-extent, e.g. 0.10 becomes 0.03 blocks.
        float modelSize = k < 0.7f
                ? 0.05f + rng.nextFloat() * 0.1f
                : k < 0.95f
                        ? 0.15f + rng.nextFloat() * 0.12f
                        : 0.27f + rng.nextFloat() * 0.15f;
        d.size = modelSize * 0.30f;
        d.snow = false;
        d.kind = 3;
        // Random start phase over a full turn (2π).
        d.spin = rng.nextFloat() * 6.2831853f;
        // Spin rate is 0.10 to 0.24 rad per tick, in either direction.
        d.spinRate = (0.10f + rng.nextFloat() * 0.14f) * (rng.nextBoolean() ? 1.0f : -1.0f);
        d.cr = 1.0f; d.cg = 1.0f; d.cb = 1.0f;
    }

    private static Drop spawn(double x, double y, double z, double vx, double vy, double vz) {
        // At the cap, spawning fails with null, so every spawner must check for it before touching
        // the drop.
        if (DROPS.size() >= MAX_PARTICLES) return null;
        Drop d = new Drop();
        d.x = x; d.y = y; d.z = z;
        // Seeding the previous position one step back means the first interpolated frame already
        // shows motion instead of a frozen drop.
        d.xo = x - vx; d.yo = y - vy; d.zo = z - vz;
        d.vx = vx; d.vy = vy; d.vz = vz;
        DROPS.add(d);
        return d;
    }

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            DROPS.clear();     // drop everything while there is no player or level
            return;
        }

        beginSurfaceTick(player);   // fresh column→surface cache, centered on the player

        float leanRx = ClientWeatherState.precipLeanX(2.4f);
        float leanRz = ClientWeatherState.precipLeanZ(2.4f);
        float leanSx = ClientWeatherState.precipLeanX(1.2f); // gentler drift than rain
        float leanSz = ClientWeatherState.precipLeanZ(1.2f);
        // Walks backward because remove() moves the last drop into slot i. That moved drop has
        // already been stepped this tick, so no drop is stepped twice or skipped.
        for (int i = DROPS.size() - 1; i >= 0; i--) {
            Drop d = DROPS.get(i);
            d.age++;
            d.xo = d.x; d.yo = d.y; d.zo = d.z;
            double hx = d.x - player.getX(), hz = d.z - player.getZ();
            // Die when expired, or straying far from the player (cheap horizontal cull).
            if (--d.life <= 0 || hx * hx + hz * hz > 28.0 * 28.0) {
                remove(i);
                continue;
            }
            // Hug the terrain: vanish the moment a drop meets the heightmap, so rain
            // stops at ground level and never streaks underground.
            int ground = surfaceAt(mc, d.x, d.z);
            // Checked before moving, to catch terrain that rose under a drop. Checked again after
            // moving, so a drop that sank this tick is never drawn below the surface.
            if (d.y < ground) {
                remove(i);
                continue;
            }
            // Tornado suction: swirl + upward pull near a touched-down tornado.
            // Applied before gravity.
            double sx = vortexX(d.x, d.y, d.z);
            if (vortexW > 0) {
                // Ease toward the vortex velocity by the blend weight so the tornado
                // flings debris into orbit without snapping it instantly.
                d.vx = d.vx * (1 - vortexW) + sx * vortexW;
                d.vz = d.vz * (1 - vortexW) + vortexZ * vortexW;
                d.vy += vortexY;
            }
            if (d.kind == 3) {
                // Hail: strong gravity, no sway — a heavy straight fall.
                d.spin += d.spinRate;   // tumble in flight (purely visual)
                d.vy -= 0.030;
                // Each step keeps 94% of the old speed and adds a wind term, so horizontal speed
                // settles at 0.6*0.06/0.06 = 0.6 times the lean.
                d.vx = d.vx * 0.94 + leanRx * 0.6 * 0.06;
                d.vz = d.vz * 0.94 + leanRz * 0.6 * 0.06;
            } else if (d.kind == 2) {
                // Sand: carried by the wind with a little turbulent wobble, very weak gravity.
                d.vx = d.vx * 0.985 + leanRx * 0.13 + Math.sin((d.life + d.x) * 1.7) * 0.01;
                // Horizontal speed settles near 0.13/0.015, about 8.7 times the lean.
                d.vz = d.vz * 0.985 + leanRz * 0.13 + Math.cos((d.life + d.z) * 1.7) * 0.01;
                // Vertical speed settles at -0.00012/0.04 = -0.003 blocks per tick.
                d.vy = d.vy * 0.96 - 0.00012;
            } else if (d.snow) {
                // Flutter: gentle downward drift + slow sideways sway, blown by the wind.
                d.vx = d.vx * 0.92 + leanSx * 0.08 + Math.sin((d.life + d.x) * 0.30) * 0.005;
                // Sideways speed settles at the snow lean itself (0.08/0.08). The sin/cos wobble
                // keyed on life and position keeps neighbouring flakes out of step.
                d.vz = d.vz * 0.92 + leanSz * 0.08 + Math.cos((d.life + d.z) * 0.30) * 0.005;
                d.vy -= 0.0004;
            } else {
                d.vy -= 0.0024; // stronger gravity → visible downward streak
                // Settles at the rain lean (0.04/0.04). vy has no drag, so gravity keeps
                // accumulating.
                d.vx = d.vx * 0.96 + leanRx * 0.04;
                d.vz = d.vz * 0.96 + leanRz * 0.04;
            }
            d.x += d.vx; d.y += d.vy; d.z += d.vz;
            if (d.y < surfaceAt(mc, d.x, d.z)) {
                remove(i);
            }
        }
    }

    // Tornado-vortex velocity at (x,y,z) from the nearest in-range tornado, returned
    // as out-params via statics (avoids an allocation per drop). vortexX/Z = the
    // sideways swirl plus a radial push; vortexY = updraft. Fades out with height
    // above the tornado's ground level.
    private static double vortexZ;
    private static double vortexY;
    /** 0..1 blend-in weight of the nearest in-range tornado (for smooth velocity blending). */
    private static double vortexW;
    private static double vortexX(double x, double y, double z) {
        vortexZ = 0; vortexY = 0; vortexW = 0;
        double outX = 0, bestDist = Double.MAX_VALUE;
        for (TornadoSnapshot t : ClientWeatherState.tornadoes) {
            if (t.descend() < 0.15f) continue;   // not touched down: no ground suction
            // The floor keeps d/r and r/d finite when a snapshot reports zero radius.
            float r = Math.max(0.01f, t.coreRadius());
            float peak = t.peakWind();
            // Reach grows with the core: r=2 gives 44 blocks.
            double threshold = r * 10.0 + 24.0;
            double dx = x - t.x(), dz = z - t.z();
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only the nearest tornado within reach contributes. bestDist advances only once a
            // tornado also passes the height check.
            if (d > threshold || d >= bestDist) continue;
            // vFade 1 at the tornado's ground level → 0 by +300 blocks.
            double yOffset = y - t.groundY();
            // Below ground level, yOffset is negative and clamps to full strength.
            double vFade = Mth.clamp(1.0 - yOffset / 300.0, 0.0, 1.0);
            if (vFade <= 0) continue;
            // Tangential wind speed: solid-body core inside r, power-law decay outside.
            double u;
            // Both curves give peak at d=r. For example, peak 30, r 2, d 10 gives 30*(0.2^0.6) ≈
            // 11.4.
            if (d <= 0.001) u = 0;
            else if (d <= r) u = peak * (d / r);
            else u = peak * Math.pow(r / d, 0.6);
            double k = u * 0.05 * vFade;     // velocity-pull strength
            double hx = d < 0.01 ? 0 : dx / d, hz = d < 0.01 ? 0 : dz / d;
            // Inside the core drops are pushed outward, outside they are pulled in.
            double radial = (d < r * 0.85) ? -k * 0.28 : k * 0.22;
            double swirl = t.swirl();
            bestDist = d;
            // (-hz, hx) is perpendicular to the offset, so the sign of swirl sets the turn
            // direction. The radial term acts along (-hx, -hz), which points outward when radial
            // is negative.
            outX = -hz * k * swirl - hx * radial;
            vortexZ = hx * k * swirl - hz * radial;
            // The updraft reaches zero at three core radii and scales with how far the tornado has
            // descended.
            vortexY = k * 0.35 * Math.max(0, 1.0 - d / (r * 3.0)) * t.descend();
            // The weight ramps over the outer 35% of reach (at least 1 block). A threshold of 44
            // gives 1 inside 28.6 blocks and 0 at 44.
            vortexW = vFade * Mth.clamp((threshold - d) / Math.max(1.0, threshold * 0.35), 0.0, 1.0);
        }
        return outX;
    }

    /**
     * Swap-with-last removal runs in constant time but does not keep list order, so nothing may
     * rely on the order of DROPS.
     */
    private static void remove(int i) {
        int last = DROPS.size() - 1;
        DROPS.set(i, DROPS.get(last));
        DROPS.remove(last);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        if (DROPS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!WeatherConfig.weatherIn(mc.level)) return;

        // pt interpolates each drop between its previous and current tick position.
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();

        // Day-lit brightness from the sky colour, multiplied over every tint.
        Vec3 sky = mc.level.getSkyColor(cam, pt);
        // Sky average times 2.2 plus 0.12, clamped. A black sky gives 0.22, and any average of 0.4
        // or more already reaches 1.0.
        float day = Mth.clamp((float) (sky.x + sky.y + sky.z) / 3f * 2.2f + 0.12f, 0.22f, 1.0f);
        // Darken further with local precipitation strength.
        float rain = Mth.clamp(CloudField.precip(cam.x, cam.z), 0f, 1f);
        // Full local precipitation dims every tint to 68%.
        float grade = Mth.lerp(rain, 1.0f, 0.68f);
        float bright = day * grade;

        Matrix4f pose = event.getPoseStack().last().pose();
        // Each render type of this immediate source is drawn when its endBatch runs, so every pass
        // ends its own batch before the next begins.
        var source = MultiBufferSource.immediate(BUFFER);

        // --- diagnostics (only while DepthProbe is armed) ---
        if (DepthProbe.isArmed()) {
            int below = 0;
            for (Drop p : DROPS) if (p.y < cam.y) below++;
            DepthProbe.sample("precip n=" + DROPS.size() + " belowEye=" + below);
        }
        // Depth probe: report up to six drops to the probe.
        if (DepthProbe.isArmed()) {
            int logged = 0;
            for (Drop p : DROPS) {
                float ex = (float) (Mth.lerp(pt, p.xo, p.x) - cam.x);
                float ey = (float) (Mth.lerp(pt, p.yo, p.y) - cam.y);
                float ez = (float) (Mth.lerp(pt, p.zo, p.z) - cam.z);
                if (DepthProbe.drop(pose, ex, ey, ez) && ++logged >= 6) break;
            }
        }

        // --- rain pass: ribbons along the motion direction, widened toward the camera ---
        int[] snowCount = new int[WeatherRenderTypes.SNOW_FLAKE.length];
        int hailCount = 0;
        float cr = 0.55f * bright, cg = 0.62f * bright, cb = 0.78f * bright;
        VertexConsumer stream = source.getBuffer(WeatherRenderTypes.RAIN_STREAK);
        for (Drop p : DROPS) {
            // Snow and sand leave here before the hail check. Hail has snow false and is caught
            // next.
            if (p.snow) { snowCount[p.variant]++; continue; }
            if (p.kind == 3) { hailCount++; continue; }
            // Fade in over the first few ticks.
            float fadeIn = Math.min(1f, (p.age + 1) / 3f);
            float a = 0.7f * fadeIn;

            float drawX = (float) (Mth.lerp(pt, p.xo, p.x) - cam.x);
            float drawY = (float) (Mth.lerp(pt, p.yo, p.y) - cam.y);
            float drawZ = (float) (Mth.lerp(pt, p.zo, p.z) - cam.z);

            // Streak runs along the motion direction (straight down if nearly still).
            double dxm = p.vx, dym = p.vy, dzm = p.vz;
            // Below 0.01 blocks/tick the direction is unreliable, so the streak falls back to
            // straight down.
            if (dxm * dxm + dym * dym + dzm * dzm < 0.0001) { dxm = 0; dym = -1; dzm = 0; }
            double dn = Math.sqrt(dxm * dxm + dym * dym + dzm * dzm);
            dxm /= dn; dym /= dn; dzm /= dn;
            // Direction toward the camera.
            double tx = -drawX, ty = -drawY, tz = -drawZ;
            if (tx * tx + ty * ty + tz * tz < 0.0001) { tx = 0; ty = 0; tz = 1; }
            double tn = Math.sqrt(tx * tx + ty * ty + tz * tz);
            tx /= tn; ty /= tn; tz /= tn;
            // Width axis = motion × toward-camera, so the ribbon faces the viewer.
            double vcx = dym * tz - dzm * ty, vcy = dzm * tx - dxm * tz, vcz = dxm * ty - dym * tx;
            // The cross product vanishes when a drop moves straight toward or away from the
            // camera; the X axis is used then.
            if (vcx * vcx + vcy * vcy + vcz * vcz < 0.0001) { vcx = 1; vcy = 0; vcz = 0; }
            double vcn = Math.sqrt(vcx * vcx + vcy * vcy + vcz * vcz);
            vcx = vcx / vcn * p.size; vcy = vcy / vcn * p.size; vcz = vcz / vcn * p.size;
            // For size 0.012: half-width 0.012 and half-length 0.144, giving a streak 0.288 blocks
            // long.
            double ulen = p.size * 12.0;                                  // constant aspect (length ∝ width)
            double ux = dxm * ulen, uy = dym * ulen, uz = dzm * ulen;     // half-length along the motion

            quad(stream, pose,
                    (float) (drawX - ux - vcx), (float) (drawY - uy - vcy), (float) (drawZ - uz - vcz),
                    (float) (drawX - ux + vcx), (float) (drawY - uy + vcy), (float) (drawZ - uz + vcz),
                    (float) (drawX + ux + vcx), (float) (drawY + uy + vcy), (float) (drawZ + uz + vcz),
                    (float) (drawX + ux - vcx), (float) (drawY + uy - vcy), (float) (drawZ + uz - vcz),
                    cr, cg, cb, a);
        }
        source.endBatch(WeatherRenderTypes.RAIN_STREAK);

        // --- snow pass: camera-facing flakes (and sand), one batch per flake shape ---
        Vector3f right = camera.getLeftVector();
        Vector3f up = camera.getUpVector();
        for (int v = 0; v < WeatherRenderTypes.SNOW_FLAKE.length; v++) {
            if (snowCount[v] == 0) continue;
            VertexConsumer flake = source.getBuffer(WeatherRenderTypes.SNOW_FLAKE[v]);
            for (Drop p : DROPS) {
                // Sand always has variant 0, so it is drawn in the first flake batch.
                if (!p.snow || p.variant != v) continue;
                float fadeIn = Math.min(1f, (p.age + 1) / 3f);
                float a = 0.85f * fadeIn;
                float fr = p.cr * bright, fg = p.cg * bright, fb = p.cb * bright;
                float drawX = (float) (Mth.lerp(pt, p.xo, p.x) - cam.x);
                float drawY = (float) (Mth.lerp(pt, p.yo, p.y) - cam.y);
                float drawZ = (float) (Mth.lerp(pt, p.zo, p.z) - cam.z);
                // Camera-facing half-axes.
                float rx = -right.x() * p.size, ry = -right.y() * p.size, rz = -right.z() * p.size;
                float ux = up.x() * p.size, uy = up.y() * p.size, uz = up.z() * p.size;
                quad(flake, pose,
                        drawX - rx - ux, drawY - ry - uy, drawZ - rz - uz,
                        drawX + rx - ux, drawY + ry - uy, drawZ + rz - uz,
                        drawX + rx + ux, drawY + ry + uy, drawZ + rz + uz,
                        drawX - rx + ux, drawY - ry + uy, drawZ - rz + uz, fr, fg, fb, a);
            }
            source.endBatch(WeatherRenderTypes.SNOW_FLAKE[v]);
        }

        // --- hail pass: three crossed planes per fleck, tumbling about two axes ---
        // Flecks younger than HAIL_REVEAL ticks are skipped; older ones fade in.
        if (hailCount > 0) {
            VertexConsumer hail = source.getBuffer(WeatherRenderTypes.HAIL);
            for (Drop p : DROPS) {
                if (p.kind != 3 || p.age < HAIL_REVEAL) continue;
                // Revealed at age 2 with half alpha, full from age 3.
                float fadeIn = Math.min(1f, (p.age - HAIL_REVEAL + 1) / 2f);
                float a = 0.95f * fadeIn;
                float drawX = (float) (Mth.lerp(pt, p.xo, p.x) - cam.x);
                float drawY = (float) (Mth.lerp(pt, p.yo, p.y) - cam.y);
                float drawZ = (float) (Mth.lerp(pt, p.zo, p.z) - cam.z);
                float angle = p.spin + p.spinRate * pt;
                // Two phase-shifted rotations give a 3D tumble rather than a flat spin.
                float cosA = Mth.cos(angle), sinA = Mth.sin(angle);
                // The 0.61 ratio keeps the two rotations from lining up, so the tumble does not
                // repeat each turn.
                float cosB = Mth.cos(angle * 0.61f), sinB = Mth.sin(angle * 0.61f);
                float e = p.size;
                // u, v and w are mutually perpendicular and each of length size, so the three
                // planes cross at right angles.
                float ux = cosA * e, uy = sinA * sinB * e, uz = -sinA * cosB * e;
                float vx = 0.0f, vy = cosB * e, vz = sinB * e;
                float wx = sinA * e, wy = -cosA * sinB * e, wz = cosA * cosB * e;
                plane(hail, pose, drawX, drawY, drawZ, ux, uy, uz, vx, vy, vz, p, bright, HAIL_FACE[0], a);
                plane(hail, pose, drawX, drawY, drawZ, vx, vy, vz, wx, wy, wz, p, bright, HAIL_FACE[1], a);
                plane(hail, pose, drawX, drawY, drawZ, wx, wy, wz, ux, uy, uz, p, bright, HAIL_FACE[2], a);
            }
            source.endBatch(WeatherRenderTypes.HAIL);
        }

        // Close the frame's probe summary (no-op unless armed).
        DepthProbe.endFrame();
    }

    /** One hail plane spanned by half-axes a and b, shaded by its per-plane brightness. */
    private static void plane(VertexConsumer vc, Matrix4f pose, float x, float y, float z,
                              float ax, float ay, float az, float bx, float by, float bz,
                              Drop p, float bright, float faceBright, float alpha) {
        float fr = p.cr * bright * faceBright, fg = p.cg * bright * faceBright, fb = p.cb * bright * faceBright;
        quad(vc, pose,
                x - ax - bx, y - ay - by, z - az - bz,
                x + ax - bx, y + ay - by, z + az - bz,
                x + ax + bx, y + ay + by, z + az + bz,
                x - ax + bx, y - ay + by, z - az + bz, fr, fg, fb, alpha);
    }

    /** One textured quad (UV 0..1), all four corners in the same colour. */
    private static void quad(VertexConsumer vc, Matrix4f pose,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             float r, float g, float b, float a) {
        // Corners must go around the quad in order; UVs follow that same order.
        vc.addVertex(pose, x0, y0, z0).setUv(0, 0).setColor(r, g, b, a);
        vc.addVertex(pose, x1, y1, z1).setUv(1, 0).setColor(r, g, b, a);
        vc.addVertex(pose, x2, y2, z2).setUv(1, 1).setColor(r, g, b, a);
        vc.addVertex(pose, x3, y3, z3).setUv(0, 1).setColor(r, g, b, a);
    }
}
