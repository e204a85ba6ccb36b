package com.dordazo.client.probe;

import com.dordazo.network.ProbeDataPayload;

import java.util.Collections;
import java.util.List;

/** Latest probe readings pushed by the server. */
public final class ClientProbeData {
    private ClientProbeData() {}

    /**
     * Volatile so the reading thread sees the latest references. The list and its timestamp are
     * written separately, not as one unit.
     */
    private static volatile List<ProbeDataPayload.Reading> readings = Collections.emptyList();
    /**
     * Long.MIN_VALUE marks "never received"; fresh() checks for it before doing the time
     * arithmetic.
     */
    private static volatile long lastUpdate = Long.MIN_VALUE;

    public static void accept(ProbeDataPayload payload) {
        readings = payload.readings();
        lastUpdate = System.currentTimeMillis();
    }

    public static List<ProbeDataPayload.Reading> readings() {
        return readings;
    }

    /** True if a payload arrived within the last five seconds. */
    public static boolean fresh() {
        return lastUpdate != Long.MIN_VALUE && System.currentTimeMillis() - lastUpdate < 5000L;
    }

    /** Call on a new-world join so a prior world's probes don't linger. */
    public static void resetForNewWorld() {
        readings = Collections.emptyList();
        lastUpdate = Long.MIN_VALUE;
    }
}
