package com.dordazo.client;

import com.dordazo.config.WeatherConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side store of active lightning flashes.
 *
 * <p><b>Threading:</b> writers and readers share the list under its monitor;
 * {@link #flashes()} hands out a copy taken under the lock.
 */
public final class ClientLightning {

    /** Ticks a flash stays visible. */
    private static final int FLASH_TICKS = 4;

    private ClientLightning() {}

    /** An active lightning flash. Immutable; {@code startTick} is in client ticks. */
    public record Flash(Vec3 pos, long startTick, float peak) {}

    private static final List<Flash> FLASHES = new ArrayList<>();

    /** Monotonic client tick counter driving aging. */
    private static long clientTick = 0;

    /** Drop every stored flash when joining a new world. */
    public static void resetForNewWorld() {
        synchronized (FLASHES) {
            FLASHES.clear();
        }
    }

    /**
     * Add a flash at {@code pos} with the given peak intensity. Flashes farther from the
     * local player than the cloud render distance are ignored.
     */
    public static void add(Vec3 pos, float peak) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player, nothing is culled by distance.
        if (mc.player != null) {
            double dx = mc.player.getX() - pos.x;
            double dz = mc.player.getZ() - pos.z;
            double reach = WeatherConfig.cloudRenderDistance();
            // Only the horizontal distance counts, compared squared to avoid a sqrt.
            if (dx * dx + dz * dz > reach * reach) return;
        }
        synchronized (FLASHES) {
            FLASHES.add(new Flash(pos, clientTick, peak));
        }
    }

    /** Once-per-client-tick aging — drop dead flashes. */
    public static void tick() {
        clientTick++;
        synchronized (FLASHES) {
            // A flash is dropped once it is more than FLASH_TICKS ticks old. intensity() already
            // returns 0 from age FLASH_TICKS on.
            FLASHES.removeIf(f -> clientTick - f.startTick > FLASH_TICKS);
        }
    }

    /**
     * Current brightness (zero once dead): a quadratic fade from the peak, modulated by
     * a cosine flicker between 0 and 1.
     */
    public static float intensity(Flash f) {
        // Age normalised to 0..1. At 2 ticks old, age = 0.5 and the fade is 0.25 of peak before
        // flicker.
        float age = (float) (clientTick - f.startTick) / FLASH_TICKS;
        if (age >= 1f) return 0f;
        float flicker = 0.5f + 0.5f * (float) Math.cos(age * 30.0); // 0‥1
        return f.peak * (1f - age) * (1f - age) * flicker;
    }

    /**
     * Snapshot of the active flashes. Returns a copy so callers never see the list
     * mutated by {@link #add}/{@link #tick} while iterating.
     */
    public static List<Flash> flashes() {
        synchronized (FLASHES) {
            return new ArrayList<>(FLASHES);
        }
    }
}
