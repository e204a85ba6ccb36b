package com.dordazo.client;

import com.dordazo.network.CloudLayerSnapshot;
import com.dordazo.network.CycloneSnapshot;
import com.dordazo.network.SquallSnapshot;
import com.dordazo.network.TornadoSnapshot;
import com.dordazo.network.WeatherCellSnapshot;
import com.dordazo.network.WeatherSyncPayload;
import com.dordazo.weather.GroundStorm;

import java.util.Collections;
import java.util.List;

/**
 * Client-side mirror of the latest {@link WeatherSyncPayload}.
 *
 * <p>Wetness is tracked with a target and a per-tick step toward it, and the
 * cloud-scroll offset is kept as current/previous/sync values.
 *
 * <p><b>Threading:</b> the fields are plain {@code volatile} fields, so every reader
 * sees a coherent scalar.
 */
public final class ClientWeatherState {
    private ClientWeatherState() {}

    public static volatile float temperatureC = 20f;
    public static volatile float humidityPct = 50f;
    public static volatile float windX = 0.1f;
    public static volatile float windZ = 0f;
    public static volatile float windDir = 0f;
    public static volatile float windSpeed = 0.12f;
    public static volatile GroundStorm.Kind surfaceStorm = GroundStorm.Kind.NONE;
    public static volatile float surfaceStormStrength = 0f;
    // Cloud band and the seed offset the cloud shape is built from.
    public static volatile int cloudBandBottom = 128;
    public static volatile int cloudBandTop = 512;
    public static volatile float seedOffX = 0f;
    public static volatile float seedOffZ = 0f;
    public static volatile float cloudDriftFactor = 0.25f;
    public static volatile float wetness = 0.5f;
    public static volatile float wetnessTarget = 0.5f;
    public static volatile float wetnessStep = 0f; // per-client-tick ease toward the target
    public static final int SYNC_INTERVAL = 20; // ticks between server syncs

    // Cloud-noise scroll offset.
    public static volatile double cloudScrollX = 0.0, cloudScrollZ = 0.0;
    // Scroll values as of the previous client tick, for interpolation.
    public static volatile double cloudScrollPrevX = 0.0, cloudScrollPrevZ = 0.0;
    public static volatile double syncScrollX = 0.0, syncScrollZ = 0.0;
    public static volatile int ticksSinceSync = 0;
    /** True once the first server sync has landed. */
    public static volatile boolean synced = false;

    private static volatile List<WeatherCellSnapshot> cells = Collections.emptyList();
    private static volatile List<CloudLayerSnapshot> clouds = Collections.emptyList();

    // Dynamic features: tornadoes, squalls and cyclones; replaced wholesale each accept().
    public static volatile List<TornadoSnapshot> tornadoes = Collections.emptyList();
    private static volatile List<SquallSnapshot> squalls = Collections.emptyList();
    private static volatile List<CycloneSnapshot> cyclones = Collections.emptyList();

    /**
     * Precipitation lean along X in the wind direction: the wind magnitude times 2.2,
     * clamped to {@code cap}.
     */
    public static float precipLeanX(float cap) {
        float m = (float) Math.sqrt(windX * windX + windZ * windZ);
        // Near-calm wind would divide by ~0, so the lean is zero below 1e-5. For wind (0.3, 0.4):
        // m = 0.5 and the lean length is min(1.1, cap), 60 % of it along X.
        return m < 1e-5f ? 0f : windX / m * Math.min(m * 2.2f, cap);
    }

    public static float precipLeanZ(float cap) {
        float m = (float) Math.sqrt(windX * windX + windZ * windZ);
        return m < 1e-5f ? 0f : windZ / m * Math.min(m * 2.2f, cap);
    }

    public static void accept(WeatherSyncPayload p) {
        temperatureC = p.temperatureC();
        humidityPct = p.humidityPct();
        windX = p.windX();
        windZ = p.windZ();
        windDir = p.windDir();
        windSpeed = p.windSpeed();
        cloudBandBottom = p.cloudBandBottom();
        cloudBandTop = p.cloudBandTop();
        seedOffX = p.seedOffX();
        seedOffZ = p.seedOffZ();
        cloudDriftFactor = p.cloudDriftFactor();
        wetnessTarget = p.wetness();
        // The check reads the old wetness and synced flag, so it must run before either is updated
        // below. Gaps over 0.35 snap.
        if (!synced || Math.abs(wetnessTarget - wetness) > 0.35f) {
            // First sync (don't fade up from the placeholder default), or the server
            // jumped hard — snap instead of easing.
            wetness = wetnessTarget;
        }
        // Spreads the remaining gap over SYNC_INTERVAL ticks, so wetness arrives at the target
        // about when the next sync lands. After a snap the step is 0.
        wetnessStep = (wetnessTarget - wetness) / SYNC_INTERVAL;
        // Keyframe the scroll with the server's values.
        syncScrollX = p.cloudScrollX();
        // Only the sync keyframe is stored here. cloudScrollX/Z and the previous-tick values are
        // left as they are.
        syncScrollZ = p.cloudScrollZ();
        // Set after the wetness decision, since that decision depends on its old value.
        synced = true;
        // Mirror into CloudField for the renderer.
        CloudField.seedOffX = seedOffX;
        CloudField.seedOffZ = seedOffZ;
        // CloudField receives the current eased wetness, not the target.
        CloudField.wetness = wetness;
        cells = p.cells();
        CloudSmoother.accept(p.clouds());
        clouds = p.clouds();
        tornadoes = p.tornadoes();
        squalls = p.squalls();
        cyclones = p.cyclones();
        // Restarts the count of ticks since this keyframe.
        ticksSinceSync = 0;
    }

    public static List<WeatherCellSnapshot> cells() {
        return cells;
    }

    public static List<CloudLayerSnapshot> clouds() {
        return clouds;
    }

    public static List<SquallSnapshot> squalls() {
        return squalls;
    }

    public static List<CycloneSnapshot> cyclones() {
        return cyclones;
    }
}
