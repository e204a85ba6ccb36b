package com.dordazo.client.render;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dordazo.DordaZo;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.CloudField;
import com.dordazo.client.CloudVolume;
import com.dordazo.client.DustTint;
import com.dordazo.client.TornadoSmoother;
import com.dordazo.config.WeatherConfig;
import com.dordazo.network.CloudLayerSnapshot;
import com.dordazo.network.CycloneSnapshot;
import com.dordazo.network.SquallSnapshot;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.util.CloudNoise;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Billboard cloud renderer: a worker thread rasterises the cloud field (band columns, anvil shelves and
 * elevated decks) into camera-facing puffs, which are drawn each frame after particles together with the
 * tornado funnels, wall clouds and dust.
 *
 * <p>The field is rebuilt when it ages out, when the settings change, or when the camera moves more than
 * two grid steps away from where it was built. Positions are stored relative to the grid origin in
 * scroll-free field space; the current scroll is added at draw time.
 */
@EventBusSubscriber(modid = "dordazo", value = Dist.CLIENT)
public final class CloudBillboardRenderer {

    private CloudBillboardRenderer() {}

    private static final ByteBufferBuilder BUFFER = new ByteBufferBuilder(2 * 1024 * 1024);
    /** Low-priority daemon worker that builds the puff field. */
    private static final ExecutorService WORKER =
            Executors.newSingleThreadExecutor(r -> {
                // Daemon, so the worker never keeps the game alive on exit. Minimum priority, so
                // it yields to the render thread.
                Thread t = new Thread(r, "DordaZo cloud puffs");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            });

    /** A field older than this gets a fresh build regardless. */
    private static final long REBUILD_MS = 2000;

    /** The most recent finished field, drawn every frame with current camera offsets. */
    private static volatile Field field;

    /** Single-builder gate: at most one job queued or running. */
    private static final AtomicBoolean BUILDING = new AtomicBoolean(false);

    /** World generation; a build only publishes if the world has not changed since it was queued. */
    private static volatile int generation;

    /** The puff field of one build. Positions are relative to the grid origin. */
    private static final class Field {
        final int count;
        final float[] fx, fy, fz, rad, lit, alpha, dark;
        final long builtAtMs; // for the rebuild age check
        /** Grid origin in scroll-free field space + the camera position it was built for. */
        final double originFx, originFz, camFx, camFz;
        final float spacing;
        final float distance;

        Field(int count, float[] fx, float[] fy, float[] fz, float[] rad, float[] lit, float[] alpha,
                float[] dark,
                double originFx, double originFz, double camFx, double camFz,
                float spacing, float distance) {
            this.count = count;
            this.fx = fx;
            this.fy = fy;
            this.fz = fz;
            this.rad = rad;
            this.lit = lit;
            this.alpha = alpha;
            this.dark = dark;
            // Stamped on the worker when the build ends, so the age check counts from completion,
            // not from queueing.
            this.builtAtMs = System.currentTimeMillis();
            this.originFx = originFx;
            this.originFz = originFz;
            this.camFx = camFx;
            this.camFz = camFz;
            this.spacing = spacing;
            this.distance = distance;
        }
    }

    /** Forget the field between worlds so a new world never draws the old one. */
    public static void resetForNewWorld() {
        // The next frame queues a fresh build.
        synchronized (CloudBillboardRenderer.class) {
            generation++;
            field = null;
        }
    }

    /** Horizontal puff spacing that spreads the puff budget over the draw disc at a typical column thickness. */
    private static float spacingFor(float distance, int budget, float thickness) {
        // Example: distance 1000, budget 20000 and thickness 100 give s3 ≈ 11820, a spacing of
        // about 22.8 blocks. The clamp keeps the result between 16 and 400.
        final double ELEV_SHARE = 1.35;
        double s3 = Math.PI * distance * distance * 0.5 * thickness * ELEV_SHARE / (0.897 * budget);
        return (float) Mth.clamp(Math.cbrt(s3), 16, 400);
    }

    /**
     * Typical in-band column thickness, from {@link CloudVolume#columnReach} at a representative coverage.
     * Feeds the spacing budget match.
     */
    private static float typicalThickness(float bandBottom, float bandTop, float deckVar, float domeCurve) {
        float cap = CloudVolume.capY(bandBottom, bandTop, deckVar);
        float span = Math.max(cap - bandBottom, 1f);
        float reach = CloudVolume.columnReach(0.5f, 0f, span, bandBottom, bandTop, 0.7f, domeCurve);
        // At least 40 blocks, so flat or inverted bands cannot drive the spacing down.
        return Math.max(40f, reach * span);
    }

    /**
     * Cell indices of an n×n grid sorted by ring distance from the centre, nearest first. Cached for
     * the last {@code n}.
     */
    private static int visitOrderN = -1;
    private static int[] visitOrder;

    /**
     * Only buildField calls this, and it runs on the single worker thread, so the unsynchronised
     * cache is only ever touched by that thread.
     */
    private static int[] visitOrder(int n) {
        if (visitOrderN == n && visitOrder != null) {
            return visitOrder;
        }
        int half = n / 2;
        int cells = n * n;
        int[] ring = new int[cells];
        int maxRing = 0;
        for (int j = 0; j < n; j++) {
            int dj = j - half;
            for (int i = 0; i < n; i++) {
                int di = i - half;
                int r = (int) Math.sqrt((double) di * di + (double) dj * dj);
                ring[j * n + i] = r;
                if (r > maxRing) {
                    maxRing = r;
                }
            }
        }
        // Counting sort by ring. head[r + 1] counts the cells of ring r, and the prefix sum turns
        // head[r] into the first slot of ring r. Cells are placed in index order, so each ring
        // keeps row-major order. For n = 3 the centre is ring 0 and the other eight are ring 1
        // (corners too, since (int) √2 = 1), giving head = {0, 1, 9} before placement.
        int[] head = new int[maxRing + 2];
        for (int c = 0; c < cells; c++) {
            head[ring[c] + 1]++;
        }
        for (int r = 1; r < head.length; r++) {
            head[r] += head[r - 1];
        }
        int[] order = new int[cells];
        for (int c = 0; c < cells; c++) {
            order[head[ring[c]]++] = c;
        }
        visitOrder = order;
        visitOrderN = n;
        return order;
    }

    /** Snapshot of every cloud input the builder reads, so it can run off the render thread. */
    private record BuildInput(
            double camX, double camZ, double scrollX, double scrollZ,
            double worldTime, float windAngle, float wetness,
            float bandBottom, float bandTop, float deckVar,
            float sunX, float sunY, float sunZ,
            float distance, int budget, float sizeMul,
            float seedOffX, float seedOffZ,
            float overcast, float domeCurve, float veerRad,
            float shearBlocks,
            float anvilAmount, float anvilReach, float anvilWidth, float anvilThickness,
            float towerWidth,
            List<CloudLayerSnapshot> cells,
            List<SquallSnapshot> squalls,
            List<CycloneSnapshot> cyclones) {}

    /**
     * Build the whole puff field: a density scan over the draw disc, then one nearest-first emit pass
     * (band columns, anvil shelves, elevated decks). Positions are relative to the grid origin.
     * The field is published only while the world is still generation {@code gen}.
     */
    private static void buildField(BuildInput in, int gen) {
        float thickTypical = typicalThickness(in.bandBottom(), in.bandTop(), in.deckVar(), in.domeCurve());
        float spacing = spacingFor(in.distance(), in.budget(), thickTypical);
        // Example: spacing 22.8 and size 1 give radBase 17.8, a sprite radius of 71 and a vertical
        // step of about 82 blocks.
        float radBase = spacing * 0.78f * in.sizeMul();
        float rad = radBase * PUFF_BOOST;
        float vStep = rad * 1.15f;          // vertical stack step follows the sprite size

        double camFx = in.camX() - in.scrollX();
        double camFz = in.camZ() - in.scrollZ();
        // The grid snaps to whole lattice indices in scroll-free space. A column therefore keeps
        // the same absolute index (ai, aj) across rebuilds, and so does its hashed jitter, so
        // puffs stay in place instead of reshuffling on every rebuild.
        long ci = Math.round(camFx / spacing);
        long cj = Math.round(camFz / spacing);
        // Example: distance 1000 and spacing 22.8 give half = 44. That is an 89 × 89 grid of 7921
        // columns, of which only those inside the disc are scanned.
        int half = (int) Math.ceil(in.distance() / spacing);
        int n = half * 2 + 1;
        int cells = n * n;

        float[] gCov = new float[cells];    // combined coverage (field, squalls, cyclones, lift), 0..1
        float[] gBase = new float[cells];   // base altitude (world space)
        float[] gThick = new float[cells];  // column thickness (blocks)
        float[] gBoost = new float[cells];  // convective lift
        float[] gAnvil = new float[cells];  // anvil lift at the cap (coarse columns only)
        float[] gPrec = new float[cells];   // precipitation field for tone
        float[] gEyeF = new float[cells];   // eye factor: 0 = inside an eye footprint
        boolean[] gIn = new boolean[cells]; // within draw radius

        float cap = CloudVolume.capY(in.bandBottom(), in.bandTop(), in.deckVar());
        // Only columns inside the draw-distance disc are scanned.
        double r2Max = (double) in.distance() * in.distance();
        boolean anyCells = !in.cells().isEmpty();

        // Frame-constant shear offsets: compute once per build, not per column.
        float[] shLow = CloudVolume.shearAt(in.windAngle(), in.veerRad(), in.shearBlocks(), 0.10f);
        float[] shCap = CloudVolume.shearAt(in.windAngle(), in.veerRad(), in.shearBlocks(), ANVIL_H);
        float[][] shElev = new float[ELEV_H.length][];
        for (int k = 0; k < ELEV_H.length; k++) {
            shElev[k] = CloudVolume.shearAt(in.windAngle(), in.veerRad(), in.shearBlocks(), ELEV_H[k]);
        }

        float[] sq2 = new float[2];
        boolean anySquall = !in.squalls().isEmpty();
        boolean anyCyclone = !in.cyclones().isEmpty();

        for (int j = 0; j < n; j++) {
            double fz = (cj + j - half) * (double) spacing;
            double wz = fz + in.scrollZ();
            for (int i = 0; i < n; i++) {
                double fx = (ci + i - half) * (double) spacing;
                double dx = fx - camFx;
                double dz = fz - camFz;
                if (dx * dx + dz * dz > r2Max) {
                    continue;
                }
                double wx = fx + in.scrollX();
                int c = j * n + i;
                gIn[c] = true;

                float cov = CloudField.coverage(wx, wz, in.scrollX(), in.scrollZ(),
                        in.worldTime(), in.windAngle(), in.wetness());
                // Cell lifts are evaluated at a position shifted back by the shear offset of their height.
                float base = CloudVolume.baseY(wx, wz, in.scrollX(), in.scrollZ(), in.bandBottom(), in.deckVar());
                // Stored before the coverage threshold below. Thin columns still get anvil shelves
                // and elevated decks in the emit pass, and those stack on this base.
                gBase[c] = base;
                float liftLow = 0f;
                // The proximity test is a cheap prefilter. Columns with no cell within 200 blocks
                // keep liftLow at 0 and skip capLift.
                if (anyCells && CloudVolume.anyCellNear(wx, wz, in.cells(), 200f)) {
                    liftLow = CloudVolume.capLift(wx - shLow[0], wz - shLow[1], in.cells(), 0.10f,
                            in.windAngle(), in.veerRad(),
                            in.anvilAmount(), in.anvilReach(), in.anvilWidth(), in.anvilThickness(),
                            in.towerWidth());
                }
                // The cap shelf is only scanned on coarse columns, where the anvil is emitted.
                if (anyCells && coarse(ci + i - half) && coarse(cj + j - half)
                        && CloudVolume.anyCellNear(wx, wz, in.cells(), in.anvilReach() * 1200f)) {
                    // gAnvil stays 0 on non-coarse columns, which is fine because the emit pass
                    // reads it only on coarse ones.
                    gAnvil[c] = CloudVolume.capLift(wx - shCap[0], wz - shCap[1], in.cells(),
                            ANVIL_H, in.windAngle(), in.veerRad(),
                            in.anvilAmount(), in.anvilReach(), in.anvilWidth(), in.anvilThickness(),
                            in.towerWidth());
                }
                float sqCov = 0f;
                float sqP = 0f;
                if (anySquall) {
                    for (int q = 0; q < in.squalls().size(); q++) {
                        in.squalls().get(q).covPrecipAt(wx, wz, sq2);
                        // Only the strongest squall counts, and its precipitation comes along with
                        // it. Cyclones then raise coverage and precipitation independently of each
                        // other.
                        if (sq2[0] > sqCov) {
                            sqCov = sq2[0];
                            sqP = sq2[1];
                        }
                    }
                }
                float cycLift = 0f;
                float eyeF = 1f;
                if (anyCyclone) {
                    for (int q = 0; q < in.cyclones().size(); q++) {
                        CycloneSnapshot cy = in.cyclones().get(q);
                        sqCov = Math.max(sqCov, cy.coverageAt(wx, wz, in.worldTime()));
                        sqP = Math.max(sqP, cy.precipAt(wx, wz, in.worldTime()));
                        cycLift = Math.max(cycLift, cy.liftAt(wx, wz, in.worldTime()));
                        // The smallest eye factor wins, so any eye footprint clears the column.
                        eyeF = Math.min(eyeF, cy.eyeFactorAt(wx, wz));
                    }
                }
                // The column comes alive wherever there is lift, not only on coverage.
                gEyeF[c] = eyeF;
                float lift = Math.max(liftLow, cycLift);
                float covT = Math.min(1f, Math.max(Math.max(cov, sqCov), lift)) * eyeF;
                // Columns that stop here keep gCov at 0 but gIn true. The band pass skips them,
                // the sun-side test counts them as open, and the coarse shelf and deck pass still
                // visits them.
                if (covT < 0.06f) {
                    continue;
                }
                float sizeF = CloudVolume.sizeFactor(wx, wz, Math.min(1f, lift), in.scrollX(), in.scrollZ());
                float span = Math.max(cap - base, 1f);
                // Squall coverage thickens columns too, scaled down so it never reaches full reach alone.
                float covReach = Math.max(Math.min(1f, Math.max(cov, lift)), sqCov * 0.85f);
                float reach = CloudVolume.columnReach(covReach, lift, span, in.bandBottom(), in.bandTop(),
                        Mth.clamp(sizeF, 0f, 1.6f), in.domeCurve());
                float thick = reach * span;
                if (thick < vStep * 0.5f) {
                    // A column that passed the coverage test always yields at least one puff.
                    thick = vStep * 0.5f;       // a covered column always gets at least half a step
                }
                gCov[c] = covT;
                gBase[c] = base;
                gThick[c] = thick;
                gBoost[c] = lift;
                gPrec[c] = sqP * eyeF;          // no rain tone inside eyes
            }
        }

        int budget = in.budget();
        Emit e = new Emit(budget);
        // Per-puff alpha scales with puff radius, clamped, then spread over the boosted sprite size.
        float alphaScale = Math.min(1.8f, radBase * 1.15f / 40f) / 4f;
        // Sun-side neighbour offset: the horizontal reach of half a typical column along the sun direction.
        float reach = thickTypical * 0.5f / spacing;
        // The sun-side neighbour lies further out as the sun drops. Reach is divided by the sun
        // height, which is floored at 0.3 so a low or set sun cannot blow it up, and the result is
        // capped at four cells. Example: thickness 100, spacing 22.8 and sun height 0.5 give 2.2 /
        // 0.5 = 4.4, capped to 4.
        float horiz = Math.min(4f, reach / Math.max(0.3f, in.sunY()));
        int sunDi = Math.round(in.sunX() * horiz);
        int sunDj = Math.round(in.sunZ() * horiz);
        boolean sideLit = sunDi != 0 || sunDj != 0;
        float onset = CloudVolume.capOnset(in.anvilThickness());

        // Emit nearest rings first, so a full budget drops the far columns.
        int[] order = visitOrder(n);
        for (int oi = 0; oi < cells && !e.full(); oi++) {
            int c = order[oi];
            float covT = gCov[c];
            float anvil = gAnvil[c];
            if (!gIn[c]) {
                continue;
            }
            int i = c % n;
            int j = c / n;
            float base = gBase[c];
            long ai = ci + i - half;
            long aj = cj + j - half;
            float cx = (i - half) * spacing;
            float cz = (j - half) * spacing;
            // Dark side = the sun-ward neighbour being covered.
            float sunOpen = 1f;
            if (sideLit) {
                int si = i + sunDi;
                int sj = j + sunDj;
                // A neighbour outside the grid counts as open sky.
                if (si >= 0 && si < n && sj >= 0 && sj < n) {
                    sunOpen = 1f - 0.55f * gCov[sj * n + si];
                }
            }

            if (covT > 0f) {
                float thick = gThick[c];
                float dark = Mth.clamp(covT * 0.55f + gBoost[c] * 0.75f + gPrec[c] * 0.35f, 0f, 1f);
                // Example: a 250-block column with an 82-block step gets three puffs, and the
                // clamp keeps it between 1 and 32.
                int stack = Mth.clamp(Math.round(thick / vStep), 1, 32);
                for (int k = 0; k < stack && !e.full(); k++) {
                    float h = (k + 0.5f) / stack;
                    float dens = CloudVolume.deckDensity(covT, h);
                    if (dens <= 0.004f) {
                        continue;
                    }
                    put(e, ai, aj, k, cx, cz, base + h * thick, spacing, vStep, rad,
                            Mth.clamp(dens * 1.35f, 0f, 1f) * 0.34f * alphaScale,
                            Mth.clamp((0.2f + 0.8f * h) * sunOpen, 0f, 1f),
                            dark);
                }
            }

            // Anvil shelves and elevated decks live on the coarse lattice only.
            if (coarse(ai) && coarse(aj)) {
                float span = Math.max(cap - base, 1f);

                if (anvil > 0.08f) {
                    final float h0 = onset;
                    final float h1 = 0.97f;
                    int stack = Mth.clamp(Math.round((h1 - h0) * span / vStep), 1, 14);
                    for (int k = 0; k < stack && !e.full(); k++) {
                        float h = h0 + (h1 - h0) * (k + 0.5f) / stack;
                        float t = (k + 0.5f) / stack;
                        // Fades in at the underside and out at the top.
                        float shape = CloudVolume.smoothstep(0f, 0.3f, t)
                                * CloudVolume.smoothstep(1f, 0.72f, t);
                        float dens = Mth.clamp((anvil - 0.08f) * 1.5f, 0f, 1f) * shape * gEyeF[c];
                        if (dens <= 0.004f) {
                            continue;
                        }
                        // Slots from 40 for the anvil and from 60 for the decks keep their jitter
                        // salts apart from the band stack, which uses at most 32 slots. A stack
                        // clamp above 40 would make layers share jitter.
                        put(e, ai, aj, 40 + k, cx, cz, base + h * span,
                                spacing * COARSE, vStep, rad * COARSE * 1.05f,
                                dens * 0.3f * alphaScale,
                                Mth.clamp(0.72f + 0.28f * t, 0f, 1f), 0f);
                    }
                }

                // Elevated decks at fixed fractions of the column span, masked by the eye factor.
                float slow = CloudVolume.slowBias(
                        (float) (cx + ci * (double) spacing) + in.seedOffX(),
                        (float) (cz + cj * (double) spacing) + in.seedOffZ(),
                        in.worldTime(), in.wetness());
                for (int k = 0; k < ELEV_H.length && !e.full(); k++) {
                    float h = ELEV_H[k];
                    float[] sh = shElev[k];
                    float pfx = (float) (cx + ci * (double) spacing - sh[0]) + in.seedOffX();
                    float pfz = (float) (cz + cj * (double) spacing - sh[1]) + in.seedOffZ();
                    float d = CloudVolume.elevatedAt(pfx, pfz, h, slow, in.overcast()) * gEyeF[c];
                    if (d <= 0.02f) {
                        continue;
                    }
                    put(e, ai, aj, 60 + k, cx, cz, base + h * span,
                            spacing * COARSE, vStep, rad * COARSE * 1.05f,
                            Mth.clamp(d, 0f, 1f) * 0.2f * alphaScale / 4f, 0.88f, 0f);
                }
            }
        }
        // Publishing through the volatile field hands the fully written arrays to the render
        // thread. The arrays keep the budget's capacity; only the first count entries are valid.
        synchronized (CloudBillboardRenderer.class) {
            if (gen == generation) {
                field = new Field(e.n, e.fx, e.fy, e.fz, e.rad, e.lit, e.alpha, e.dark,
                        ci * (double) spacing, cj * (double) spacing, camFx, camFz,
                        spacing, in.distance());
            }
        }
    }

    /** Normalised heights of the elevated deck levels (fraction of the column span above the base). */
    private static final float[] ELEV_H = {0.44f, 0.52f, 0.60f, 0.78f, 0.85f, 0.90f};
    private static final int COARSE = 2;
    /** Puff sprite size multiplier. */
    private static final float PUFF_BOOST = 4.0f;
    /** Funnel puffs per puff radius along the axis (step = puffR / FUNNEL_PACK). */
    private static final float FUNNEL_PACK = 3f;
    /** Spin phase multiplier for funnel puffs. */
    private static final float FUNNEL_SPIN = 5f;
    /** Normalised height of the anvil shear and lift sample. */
    private static final float ANVIL_H = 0.86f;
    /** Absolute cap on the funnel axis sway, in blocks. */
    private static final float MAX_SWAY_BLOCKS = 52f;
    /** Absolute cap on the funnel axis wander, in blocks. */
    private static final float MAX_WANDER_BLOCKS = 60f;

    /** Whether a lattice index lies on the coarse (every COARSE-th) grid. */
    private static boolean coarse(long i) {
        // floorMod keeps the lattice regular across negative indices, where % would give negative
        // remainders for other COARSE values.
        return Math.floorMod(i, COARSE) == 0;
    }

    /** Fixed-capacity puff slots; emitting stops at the cap. */
    private static final class Emit {
        final float[] fx;
        final float[] fy;
        final float[] fz;
        final float[] rad;
        final float[] lit;
        final float[] alpha;
        final float[] dark;
        final int cap;
        int n;

        Emit(int cap) {
            this.cap = cap;
            fx = new float[cap]; fy = new float[cap]; fz = new float[cap];
            rad = new float[cap]; lit = new float[cap]; alpha = new float[cap];
            dark = new float[cap];
        }

        boolean full() {
            return n >= cap;
        }
    }

    private static void put(Emit e, long ai, long aj, int slot, float cx, float cz, float y,
            float spacing, float vStep, float rad,
            float alpha, float lit, float dark) {
        // Faint puffs are dropped before a slot is taken, so they do not count against the budget.
        if (alpha < 0.004f) {
            return;
        }
        if (e.full()) {
            return;
        }
        // Swapping ai and aj, and xoring ai with a constant for the third draw, gives three
        // separate draws for the same column and slot.
        float hx = jitter(ai, aj, slot * 3 + 1);
        float hz = jitter(aj, ai, slot * 3 + 2);
        float hy = jitter(ai ^ 0x5DEECE66DL, aj, slot * 3 + 3);
        int k = e.n++;
        e.fx[k] = cx + (hx - 0.5f) * spacing * 0.85f;
        e.fz[k] = cz + (hz - 0.5f) * spacing * 0.85f;
        // Vertical jitter of up to half a step.
        e.fy[k] = y + (hy - 0.5f) * vStep * 0.5f;
        // Reusing hx ties a puff's size to its x offset.
        e.rad[k] = rad * (0.78f + 0.44f * hx);
        e.alpha[k] = alpha;
        e.lit[k] = lit;
        e.dark[k] = dark;
    }

    /** Hashed [0..1) placement jitter. */
    private static float jitter(long a, long b, int salt) {
        // salt is widened to long before the multiply, so all three products wrap in 64 bits.
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ salt * 1609587929392839161L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        // The top 24 bits fit a float mantissa exactly. The result is a multiple of 2^-24 in [0,
        // 1) and never reaches 1.
        return (h >>> 40) * (1f / 16777216f);
    }

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (WeatherConfig.cloudRenderMode() != WeatherConfig.CloudRenderMode.BILLBOARD) {
            // Dropping the field here means switching back to billboards waits for a fresh build.
            field = null; // mode off: free the last field
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !WeatherConfig.weatherIn(mc.level)) {
            return;
        }
        // Nothing to draw with until the billboard shader has loaded.
        if (WeatherShaders.cloudBillboard() == null) {
            return;
        }

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();

        // Interpolate the cloud scroll between ticks.
        double scrollX = Mth.lerp(partial, ClientWeatherState.cloudScrollPrevX, ClientWeatherState.cloudScrollX);
        double scrollZ = Mth.lerp(partial, ClientWeatherState.cloudScrollPrevZ, ClientWeatherState.cloudScrollZ);

        maybeRebuild(mc, cam, scrollX, scrollZ, partial);

        // Read the volatile once, so a build that finishes mid-frame cannot mix two fields.
        Field f = field;
        if (f == null && ClientWeatherState.tornadoes.isEmpty()) {
            return; // no field yet and no tornado to draw
        }

        // Brightness follows the sky luminance.
        Vec3 sky = mc.level.getSkyColor(cam, partial);
        // Example: a sky average of 0.3 gives 0.3 × 2.2 + 0.12 = 0.78. Night is floored at 0.22.
        float day = Mth.clamp((float) (sky.x + sky.y + sky.z) / 3f * 2.2f + 0.12f, 0.22f, 1f);
        // Rain at the camera darkens the clouds.
        float camPrecip = Mth.clamp(CloudField.precip(cam.x, cam.z), 0f, 1f);
        // Full rain at the camera darkens clouds to 45 %.
        float rainMul = Mth.lerp(camPrecip, 1f, 0.45f);
        float k = 0.78f * WeatherConfig.ambientCloudBrightness() * day * rainMul;
        float[] sun = SunLight.color(mc.level.getTimeOfDay(partial));
        float litR = sun[0] * k;
        float litG = sun[1] * k;
        float litB = sun[2] * k;
        // Shadow colour: a dimmed lit colour pulled toward the sky colour.
        float shR = Mth.lerp(0.4f, litR * 0.34f, (float) sky.x);
        float shG = Mth.lerp(0.4f, litG * 0.34f, (float) sky.y);
        float shB = Mth.lerp(0.4f, litB * 0.34f, (float) sky.z);

        // Facing basis from the camera's own vectors.
        Vector3f left = camera.getLeftVector();
        Vector3f upV = camera.getUpVector();
        Vector3f look = camera.getLookVector();
        float lookX = look.x();
        float lookY = look.y();
        float lookZ = look.z();

        Matrix4f m = event.getPoseStack().last().pose();
        MultiBufferSource.BufferSource src = MultiBufferSource.immediate(BUFFER);
        VertexConsumer vc = src.getBuffer(WeatherRenderTypes.CLOUD_BILLBOARD);
        Env env = new Env(litR, litG, litB, shR, shG, shB,
                (float) sky.x, (float) sky.y, (float) sky.z, lookX, lookY, lookZ);

        // The field fades out by its own build distance.
        float far = f != null ? f.distance : 0f;
        // Shift the grid-relative field into this frame's camera space.
        double baseX = f != null ? f.originFx + scrollX - cam.x : 0;
        double baseY = -cam.y;
        double baseZ = f != null ? f.originFz + scrollZ - cam.z : 0;

        // The field was emitted nearest-first; draw it back-to-front.
        for (int i = (f != null ? f.count : 0) - 1; i >= 0; i--) {
            puff(vc, m, left, upV, env,
                    (float) (baseX + f.fx[i]), (float) (baseY + f.fy[i]), (float) (baseZ + f.fz[i]),
                    f.rad[i], f.alpha[i], f.lit[i], f.dark[i], far);
        }
        // Funnels last.
        drawFunnels(vc, m, left, upV, mc, cam, partial, env);
        // Flushed after the funnels, so puffs and funnels share one batch.
        src.endBatch(WeatherRenderTypes.CLOUD_BILLBOARD);
    }

    /** Per-frame shading inputs shared by every puff. */
    private record Env(float litR, float litG, float litB, float shR, float shG, float shB,
            float skyR, float skyG, float skyB,
            float lookX, float lookY, float lookZ) {

        /** Apply a surface-albedo multiplier to both the lit and the shadow colour. */
        Env withAlbedo(float ar, float ag, float ab) {
            // Sky and view direction stay unchanged, so aerial perspective still fades toward the
            // real sky.
            return new Env(litR * ar, litG * ag, litB * ab, shR * ar, shG * ag, shB * ab,
                    skyR, skyG, skyB, lookX, lookY, lookZ);
        }
    }

    /**
     * Distance and behind-camera cull, far and near fades, colour, then one quad. {@code (dx, dy, dz)} is
     * the camera-relative offset.
     */
    private static void puff(VertexConsumer vc, Matrix4f m, Vector3f left, Vector3f upV, Env e,
            float dx, float dy, float dz, float r, float alpha, float lit, float dark, float far) {
        float d2 = dx * dx + dy * dy + dz * dz;
        if (d2 > far * far) {
            return;
        }
        // Drop anything behind the view plane, with a tolerance of one radius.
        if (dx * e.lookX + dy * e.lookY + dz * e.lookZ < -r) {
            return;
        }
        float d = (float) Math.sqrt(d2);
        float a = alpha * (1f - smoothstep(far * 0.8f, far, d));
        // The close fade runs from 0.5 r to 2 r, so a puff the camera sits inside is invisible.
        if (d < r * 2f) {
            // Fade puffs that are very close to the camera.
            a *= smoothstep(r * 0.5f, r * 2f, d);
        }
        if (a < 0.006f) {
            return;
        }

        // A fully dark puff keeps 58 % of its colour.
        float sh = 1f - dark * 0.42f;
        float cr = (e.shR + (e.litR - e.shR) * lit) * sh;
        float cg = (e.shG + (e.litG - e.shG) * lit) * sh;
        float cb = (e.shB + (e.litB - e.shB) * lit) * sh;
        // Aerial perspective: blend toward the sky colour with distance.
        float atmos = smoothstep(far * 0.1f, far * 0.95f, d) * 0.6f;
        cr += (e.skyR - cr) * atmos;
        cg += (e.skyG - cg) * atmos;
        cb += (e.skyB - cb) * atmos;
        quad(vc, m, left, upV, dx, dy, dz, r, cr, cg, cb, a);
    }

    /** Emit one camera-facing quad. Positions are camera-relative. */
    private static void quad(VertexConsumer vc, Matrix4f m, Vector3f left, Vector3f upV,
            float x, float y, float z, float r,
            float cr, float cg, float cb, float a) {
        // The negated left vector is the right vector; the four corners are wound with UVs (0,0),
        // (1,0), (1,1) and (0,1).
        float rx = -left.x() * r, ry = -left.y() * r, rz = -left.z() * r;
        float ux = upV.x() * r, uy = upV.y() * r, uz = upV.z() * r;
        vc.addVertex(m, x - rx - ux, y - ry - uy, z - rz - uz).setUv(0f, 0f).setColor(cr, cg, cb, a);
        vc.addVertex(m, x + rx - ux, y + ry - uy, z + rz - uz).setUv(1f, 0f).setColor(cr, cg, cb, a);
        vc.addVertex(m, x + rx + ux, y + ry + uy, z + rz + uz).setUv(1f, 1f).setColor(cr, cg, cb, a);
        vc.addVertex(m, x - rx + ux, y - ry + uy, z - rz + uz).setUv(0f, 1f).setColor(cr, cg, cb, a);
    }

    /**
     * Tornado funnels as rings of puffs around a wandering axis, plus each tornado's wall cloud and
     * ground dust. At most three tornadoes are drawn.
     */
    private static void drawFunnels(VertexConsumer vc, Matrix4f m, Vector3f left, Vector3f upV,
            Minecraft mc, Vec3 cam, float partial, Env env) {
        List<TornadoSnapshot> torns = ClientWeatherState.tornadoes;
        if (torns.isEmpty()) {
            return;
        }
        float dens = WeatherConfig.tornadoDensity();
        if (dens <= 0f) {
            return;
        }
        float shade = WeatherConfig.tornadoShade();
        // Funnels use the general cloud render distance, not the billboard field's own distance.
        float far = WeatherConfig.cloudRenderDistance();
        float farSq = far * far;
        int drawn = 0;
        for (TornadoSnapshot t : torns) {
            if (drawn >= 3) {
                break;
            }
            float intensity = TornadoSmoother.descend(t, partial);
            if (intensity <= 0.01f) {
                continue;
            }
            // Counted even when it is culled by distance below.
            drawn++;
            long id = t.id();
            double tx = TornadoSmoother.x(t, partial);
            double tz = TornadoSmoother.z(t, partial);
            float coreR = TornadoSmoother.coreRadius(t, partial) * 2f;
            float groundY = TornadoSmoother.groundY(t, partial);
            // The funnel runs from 16 blocks under the ground to 30 blocks above the cloud base,
            // and is at least 20 blocks tall.
            float top = CloudField.baseAltitude(tx, tz) + 30f;
            float bottom = groundY - 16f;
            float height = Math.max(20f, top - bottom);
            // Blend the shape from the previous style to the current one.
            float st = TornadoSmoother.styleFrom(t);
            float stNow = t.style();
            float blend = Mth.clamp(TornadoSmoother.styleBlend(t), 0f, 1f);
            float sway = Mth.lerp(blend, styleSway(st), styleSway(stNow));
            float seed = (id % 97L) * 0.7f;
            // Wrapped game time keeps the float clock precise.
            float clock = (mc.level.getGameTime() % 1_200_000L) + partial;
            float dxc = (float) (tx - cam.x);
            float dzc = (float) (tz - cam.z);
            if (dxc * dxc + dzc * dzc > farSq) {
                continue;
            }
            float[] ph = TornadoSmoother.spinPhase(t, clock);
            float spinOut = ph[1] * FUNNEL_SPIN;
            float spinIn = ph[0] * FUNNEL_SPIN;
            float spinWall = ph[3] * FUNNEL_SPIN;
            float swirl = t.swirl();
            float puffR = Math.max(6f, coreR * 0.42f) * 2f;
            float step = puffR / FUNNEL_PACK;
            float a0 = Mth.clamp(intensity * dens * 0.42f / 9f, 0f, 1f);
            int levels = Mth.clamp(Math.round(height / (step * 0.95f)), 6, 120);
            for (int k = 0; k < levels; k++) {
                float f = (k + 0.5f) / levels;
                float y = bottom + f * height;
                // Normalised over at least 140 blocks. A 100-block funnel therefore tops out at hs
                // ≈ 0.71. Above 161 blocks of height the top reaches about 1, and the cap is 1.15.
                float hs = Math.min((y - bottom) / Math.max(140f, height * 0.87f), 1.15f);
                float radius = Mth.lerp(blend, styleRadius(st, hs, coreR), styleRadius(stNow, hs, coreR));
                float yb = y - bottom;
                // Round the funnel off into a quarter ellipse over its lowest 24 blocks.
                if (yb < 24f) {
                    // At the very bottom u = 1 and the radius collapses to 0. Twelve blocks up, u
                    // = 0.5 leaves √0.75 ≈ 0.87 of the radius.
                    float u = (24f - Math.max(yb, 0f)) / 24f;
                    radius *= (float) Math.sqrt(Math.max(0f, 1f - u * u));
                }
                // Near-zero levels, usually the lowest ones, are skipped.
                if (radius <= 0.5f) {
                    continue;
                }
                float[] ax = funnelAxis(f, hs, coreR, seed, sway, clock, swirl);
                double lx = tx + ax[0];
                double lz = tz + ax[1];
                float dy = (float) (y - cam.y);
                float lit = (0.02f + 0.3f * f) * shade;
                float dark = 1f;
                // Puffs per ring follow the circumference, about one per 0.8 step, clamped to
                // 7–66.
                int ring = Mth.clamp(Math.round((float) (2 * Math.PI * radius) / (step * 0.8f)), 7, 66);
                float pr = Math.max(puffR, radius * 0.85f);
                for (int s = 0; s < ring; s++) {
                    long pk = k * 31L + s;
                    float j1 = jitter(id, pk, 11);
                    float j2 = jitter(id + 7L, pk, 12);
                    float j3 = jitter(id + 13L, pk, 13);
                    float j4 = jitter(id + 29L, pk, 14);
                    float ang = ((float) (2 * Math.PI * (s + (j1 - 0.5f) * 0.9f) / ring) + f * 1.7f + spinOut)
                            * swirl;
                    float rr = radius * (0.86f + 0.28f * j2);
                    puff(vc, m, left, upV, env,
                            (float) (lx + Math.cos(ang) * rr - cam.x), dy + (j3 - 0.5f) * pr * 0.55f,
                            (float) (lz + Math.sin(ang) * rr - cam.z),
                            pr * (0.78f + 0.44f * j4), a0 * (0.72f + 0.56f * j1), lit, dark, far);
                }
                // Wide levels get interior fill puffs.
                int fill = radius > puffR * 1.6f ? 27 : 1;
                for (int s = 0; s < fill; s++) {
                    long pk = k * 31L + s;
                    float j1 = jitter(id + 101L, pk, 21);
                    float j2 = jitter(id + 103L, pk, 22);
                    float j3 = jitter(id + 107L, pk, 23);
                    float ir = radius * 0.55f * j1;
                    float ia = ((float) (2 * Math.PI * j2) + spinIn) * swirl;
                    puff(vc, m, left, upV, env,
                            (float) (lx + Math.cos(ia) * ir - cam.x), dy + (j3 - 0.5f) * pr * 0.5f,
                            (float) (lz + Math.sin(ia) * ir - cam.z),
                            Math.max(pr, radius * 0.9f) * (0.78f + 0.44f * j3),
                            a0 * (0.72f + 0.56f * j2), lit, dark, far);
                }
            }
            drawWall(vc, m, left, upV, env, cam, id, tx, tz, CloudField.baseAltitude(tx, tz),
                    coreR, height, a0, spinWall, swirl, far);
            drawDust(vc, m, left, upV, env, mc, cam, id, tx, tz, bottom,
                    coreR, step, a0, spinIn, swirl, far);
        }
    }

    /** Axis sway amplitude (in core radii) for a style code. */
    private static float styleSway(float st) {
        // Style codes are read by their nearest integer: about 0 sways 1.67 core radii, about 2
        // sways 1, about 1 sways 0.25, and 4 and up sway 0.45. Style 3, and the exact half-way
        // values, do not sway at all.
        if (st < 0.5f) return 1.67f;
        if (st > 1.5f && st < 2.5f) return 1f;
        if (st > 0.5f && st < 1.5f) return 0.25f;
        if (st > 3.5f) return 0.45f;
        return 0f;
    }

    /** Amplitude in core radii, capped so it never exceeds {@code maxBlocks}. */
    private static float bendAmp(float radii, float coreR, float maxBlocks) {
        // Example: coreR 120 and a 60-block cap give min(0.65, 0.5), so the bend is held to 60
        // blocks.
        return Math.min(radii, maxBlocks / Math.max(coreR, 1f));
    }

    /** Horizontal axis offset at height fraction {@code h}: noise wander, a slow twist and the style sway. */
    private static float[] funnelAxis(float h, float hs, float coreR, float seed, float sway,
            float clock, float swirl) {
        final float TAU = 6.2831855f;
        float ch = (float) Math.pow(h, 1.2);
        // Each modulus is exactly one period of its wave: 923.99786 × 0.0068 and 1427.9967 ×
        // 0.0044 both come to 6.2832, or 2π. Wrapping the clock therefore never makes the wander
        // jump.
        float wx = (float) Math.sin(clock % 923.99786f * 0.0068f) * 1.6f;
        float wy = (float) Math.cos(clock % 1427.9967f * 0.0044f) * 1.6f;
        float curveA = bendAmp(0.65f, coreR, 60f) * coreR * 2f * ch;
        float dx = (CloudNoise.fbm2(h * 1.6f + seed + wx, seed * 1.3f + wy, 2) - 0.5f) * curveA;
        float dz = (CloudNoise.fbm2(seed * 0.7f + wy, h * 1.6f + seed + wx, 2) - 0.5f) * curveA;
        // Here too 314.15927 × 0.02 is 2π, so the twist phase wraps without a jump. Only the z
        // term is multiplied by swirl, so the twist follows the sign of the spin.
        float tw = h * 2f + (clock % 314.15927f) * 0.02f + seed;
        dx += (float) Math.cos(tw) * coreR * 0.08f * (0.5f + h);
        dz += (float) Math.sin(tw) * swirl * coreR * 0.08f * (0.5f + h);
        float sA = bendAmp(sway * 1.1f, coreR, MAX_SWAY_BLOCKS) * coreR * smoothstep(0.1f, 0.6f, hs);
        dx += (float) Math.sin(hs * 4f + seed) * sA;
        dz += (float) Math.cos(hs * 3.2f + seed) * sA;
        return new float[] {dx, dz};
    }

    /** Funnel radius at height fraction {@code h} for a style code. */
    private static float styleRadius(float st, float h, float coreR) {
        // hs can reach 1.15, so the top of a tall funnel widens slightly past each style's nominal
        // top radius.
        float p = (float) Math.pow(h, 1.1);
        if (st < 0.5f) return coreR * Mth.lerp(p, 0.45f, 0.9218f);
        if (st < 1.5f) return coreR * (0.224f + 0.675f * h);
        if (st < 2.5f) return coreR * Mth.lerp(p, 0.31f, 0.9019f);
        if (st < 3.5f) return coreR * (0.414f + 0.51f * h);
        return coreR * (0.848f + 0.132f * h);
    }

    /** Ground dust: rings of puffs tinted by the block under the tornado, thinning toward the top. */
    private static void drawDust(VertexConsumer vc, Matrix4f m, Vector3f left, Vector3f upV,
            Env env, Minecraft mc, Vec3 cam, long id, double tx, double tz, float gy,
            float coreR, float step, float a0, float spin, float swirl, float far) {
        // gy is the dust bottom, 16 blocks under the tornado's ground Y, so +15 samples the block
        // just below the ground surface.
        BlockPos tp = BlockPos.containing(tx, gy + 15f, tz);
        float wf = DustTint.tint((int) id, DustTint.groundTarget(mc.level.getBlockState(tp)));
        float ar, ag, ab;
        // Both branches give (1, 1, 1.03) at wf = 0.5, so the tint is continuous there.
        if (wf < 0.5f) {
            float u = wf * 2f;
            ar = Mth.lerp(u, 0.68f, 1.0f);
            ag = Mth.lerp(u, 0.50f, 1.0f);
            ab = Mth.lerp(u, 0.32f, 1.03f);
        } else {
            float u = (wf - 0.5f) * 2f;
            ar = Mth.lerp(u, 1.0f, 0.97f);
            ag = Mth.lerp(u, 1.0f, 1.10f);
            ab = Mth.lerp(u, 1.03f, 1.29f);
        }
        Env dustEnv = env.withAlbedo(ar, ag, ab);
        float top = Mth.clamp(coreR * 0.95f + 12f, 14f, 90f);
        float dr = coreR * 1.4f + 15f;
        int lev = Mth.clamp(Math.round(top / (step * 0.95f)), 3, 90);
        for (int k = 0; k < lev; k++) {
            float f = (k + 0.5f) / lev;
            float dy = (float) (gy + f * top - cam.y);
            float rAt = dr * (0.62f + 0.38f * f);
            float pr = Math.max(step, rAt * 0.30f);
            // Dust alpha holds up to 35 % of the height, then fades to zero at the top.
            float af = a0 * (1f - smoothstep(0.35f, 1f, f)) * 1.5f;
            if (af < 0.004f) {
                continue;
            }
            int rings = Mth.clamp(Math.round(rAt / (step * 0.85f)), 2, 14);
            for (int ri = 0; ri < rings; ri++) {
                float rf = (ri + 0.5f) / rings;
                float rr = rAt * rf;
                int nA = Mth.clamp(Math.round((float) (2 * Math.PI * rr) / (step * 0.8f)), 4, 78);
                for (int s = 0; s < nA; s++) {
                    long pk = (k * 131L + ri) * 61L + s;
                    float j1 = jitter(id + 211L, pk, 31);
                    float j2 = jitter(id + 223L, pk, 32);
                    float j3 = jitter(id + 227L, pk, 33);
                    float j4 = jitter(id + 229L, pk, 34);
                    float ang = ((float) (2 * Math.PI * (s + (j1 - 0.5f) * 0.9f) / nA) + spin) * swirl;
                    float rj = rr * (0.86f + 0.28f * j2);
                    puff(vc, m, left, upV, dustEnv,
                            (float) (tx + Math.cos(ang) * rj - cam.x), dy + (j3 - 0.5f) * pr * 0.6f,
                            (float) (tz + Math.sin(ang) * rj - cam.z),
                            pr * (0.78f + 0.44f * j4), af * (0.55f + 0.9f * j1), 0.1f, 0.72f, far);
                }
            }
        }
    }

    /**
     * Wall cloud: rings of dark puffs hanging below the cloud base around the funnel, fading with depth
     * and thinned at the outer rings. Scaled by the wall-cloud config values.
     */
    private static void drawWall(VertexConsumer vc, Matrix4f m, Vector3f left, Vector3f upV,
            Env env, Vec3 cam, long id, double tx, double tz, float baseY, float coreR, float funnelH,
            float a0, float spin, float swirl, float far) {
        float cfg = WeatherConfig.tornadoWallCloud();
        float hCfg = WeatherConfig.tornadoWallCloudHeight();
        if (cfg <= 0f || hCfg <= 0f) {
            return;
        }
        // Example: coreR 20 and cfg 1 give R = max(130, 105) = 130. With hCfg 1 and a 200-block
        // funnel, drop = min(83, 165, 110) = 83, wStep = 20 and six levels.
        float R = Math.min(Math.max(coreR * 6.5f, 105f) * cfg, 383f);
        float drop = Math.min(Math.min((55f + coreR * 1.4f) * cfg * hCfg, 165f * hCfg),
                funnelH * 0.55f);
        if (drop <= 4f) {
            return;
        }
        float wStep = Math.max(20f, R * 0.11f);
        int lev = Mth.clamp(Math.round(drop / (wStep * 0.75f)), 2, 14);
        for (int k = 0; k < lev; k++) {
            float f = (k + 0.5f) / lev;
            float dy = (float) (baseY - f * drop - cam.y); // hangs below the cloud base
            float rAt = R * (0.62f + 0.38f * f);
            float pr = Math.max(wStep, rAt * 0.22f);
            float af = a0 * (1f - smoothstep(0.45f, 1f, f));
            if (af < 0.004f) {
                continue;
            }
            float lit = 0.2f * (1f - f * 0.7f);
            int rings = Mth.clamp(Math.round(rAt / (wStep * 0.85f)), 2, 12);
            for (int ri = 0; ri < rings; ri++) {
                float rf = (ri + 0.5f) / rings;
                float rr = rAt * rf;
                int nA = Mth.clamp(Math.round((float) (2 * Math.PI * rr) / (wStep * 0.8f)), 4, 40);
                for (int s = 0; s < nA; s++) {
                    long pk = (k * 137L + ri) * 71L + s;
                    float j1 = jitter(id + 307L, pk, 41);
                    float j2 = jitter(id + 311L, pk, 42);
                    float j3 = jitter(id + 313L, pk, 43);
                    float j4 = jitter(id + 317L, pk, 44);
                    float ang = ((float) (2 * Math.PI * (s + (j1 - 0.5f) * 0.9f) / nA) + spin + rf * 0.9f)
                            * swirl;
                    float rj = rr * (0.88f + 0.24f * j2);
                    // From 72 % of the radius outward, puffs are dropped with a probability of (rf
                    // − 0.72) × 2.2. The rf = 0.875 ring of four loses about a third.
                    if (rf > 0.72f && j4 < (rf - 0.72f) * 2.2f) {
                        continue; // thin the outer rings
                    }
                    puff(vc, m, left, upV, env,
                            (float) (tx + Math.cos(ang) * rj - cam.x), dy + (j3 - 0.5f) * pr * 0.5f,
                            (float) (tz + Math.sin(ang) * rj - cam.z),
                            pr * (0.78f + 0.44f * j4), af * (0.6f + 0.8f * j1), lit, 0.9f, far);
                }
            }
        }
    }

    /**
     * Queue a field build on the worker when there is no field, the spacing or distance changed, the
     * field is older than {@link #REBUILD_MS}, or the camera moved more than two grid steps.
     */
    private static void maybeRebuild(Minecraft mc, Vec3 cam, double scrollX, double scrollZ, float partial) {
        Field f = field;
        float distance = WeatherConfig.billboardCloudDistance();
        int budget = WeatherConfig.billboardCloudBudget();
        float bandBottom = ClientWeatherState.cloudBandBottom;
        float bandTop = ClientWeatherState.cloudBandTop;
        float deckVar = WeatherConfig.deckHeightVariation();
        float domeCurve = WeatherConfig.cloudDomeCurve();

        // The spacing the builder would produce for the current settings.
        float spacing = spacingFor(distance, budget, typicalThickness(bandBottom, bandTop, deckVar, domeCurve));

        boolean need = f == null
                || f.spacing != spacing // config settings changed → rebuild immediately
                || f.distance != distance // draw-range change → rebuild immediately
                || System.currentTimeMillis() - f.builtAtMs > REBUILD_MS;
        if (!need) {
            double dfx = cam.x - scrollX - f.camFx;
            double dfz = cam.z - scrollZ - f.camFz;
            // Rebuild once the camera has moved more than two grid steps from where the field was built.
            need = dfx * dfx + dfz * dfz
                    > (spacing * 2.0) * (spacing * 2.0);
        }
        if (!need) {
            return;
        }
        // Never queue overlapping builds.
        if (!BUILDING.compareAndSet(false, true)) {
            return;
        }

        // Sun direction is sampled here, on the render thread, and passed to the worker.
        float[] ld = SunLight.dir(mc.level.getTimeOfDay(partial));

        float tiltScale = CloudVolume.tiltScale(ClientWeatherState.windSpeed);
        int gen = generation;

        BuildInput in = new BuildInput(
                cam.x, cam.z, scrollX, scrollZ, mc.level.getGameTime(), ClientWeatherState.windDir,
                ClientWeatherState.wetness, bandBottom, bandTop, deckVar,
                ld[0], ld[1], ld[2],
                distance, budget, WeatherConfig.billboardCloudSize(), CloudField.seedOffX, CloudField.seedOffZ,
                WeatherConfig.overcast(), WeatherConfig.cloudDomeCurve(),
                (float) WeatherConfig.windVeerRad(),
                (float) WeatherConfig.stormTilt() * tiltScale,
                WeatherConfig.anvilAmount(), WeatherConfig.anvilReach(),
                WeatherConfig.anvilWidth(), WeatherConfig.anvilThickness(),
                WeatherConfig.towerWidth(),
                ClientWeatherState.clouds(), ClientWeatherState.squalls(), ClientWeatherState.cyclones());
        // finally reopens the gate even when the build throws; otherwise no build would ever be
        // queued again.
        WORKER.execute(() -> {
            try {
                buildField(in, gen);
            } catch (Throwable t) {
                DordaZo.LOGGER.error("Cloud puff build failed", t);
                // The last good field stays in place.
            } finally {
                BUILDING.set(false);
            }
        });
    }

    private static float smoothstep(float e0, float e1, float x) {
        float t = Mth.clamp((x - e0) / (e1 - e0), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
