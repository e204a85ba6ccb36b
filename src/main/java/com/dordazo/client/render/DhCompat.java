package com.dordazo.client.render;

import com.dordazo.DordaZo;
import com.dordazo.config.WeatherConfig;

import net.neoforged.fml.ModList;

/** Reads Distant Horizons' scene depth for weather effects.
 *  <p>
 *  This class holds no DH code: every DH call is routed to {@link DhCompatInternal}, which is only
 *  reached when the mod is present, the config enables it and no earlier call has failed. That way
 *  {@code DhCompatInternal} is never loaded without DH installed, where its DH references would
 *  fail to resolve. */
public final class DhCompat {
    private DhCompat() {}

    /** Set after the first failed DH call; stops all further DH access. */
    private static boolean unavailable;
    /**
     * null means the mod list has not been checked yet. The result is cached after the first call.
     */
    private static Boolean present;

    public static boolean loaded() {
        if (present == null) {
            present = ModList.get() != null
                && ModList.get().isLoaded("distanthorizons");
        }
        // The config is read on every call, so toggling it applies immediately. unavailable is
        // never cleared, so one failure lasts the session.
        return present && !unavailable && WeatherConfig.distantHorizonsDepth();
    }

    /** DH's depth texture id, or 0 when absent, disabled, stale or unreadable. */
    public static int depthTexture() {
        if (!loaded()) return 0;
        // Throwable also catches linkage errors from an incompatible DH API.
        try { return DhCompatInternal.depthTexture(); }
        catch (Throwable t) { return failed(t); }
    }

    /** Near clip of DH's last projection. Only meaningful when {@link #depthTexture()} is non-zero. */
    public static float nearClip() {
        // These fallbacks match DhCompatInternal's initial near and far.
        if (!loaded()) return 0.1f;
        try { return DhCompatInternal.nearClip(); }
        catch (Throwable t) { failed(t); return 0.1f; }
    }

    /** Far clip of DH's last projection. */
    public static float farClip() {
        if (!loaded()) return 1f;
        try { return DhCompatInternal.farClip(); }
        catch (Throwable t) { failed(t); return 1f; }
    }

    /**
     * Returns 0 so depthTexture can return it directly as "no texture".
     */
    private static int failed(Throwable t) {
        // Set before logging so the warning appears only once.
        unavailable = true;
        DordaZo.LOGGER.warn(
            "Could not read Distant Horizons' depth through its API; clouds and cloud shadows fall back "
            + "to ignoring LOD terrain. Set distantHorizonsDepth = false in the [distant_horizons] section "
            + "of dordazo-client.toml to silence this.", t);
        return 0;
    }
}
