package com.dordazo.client.render;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBeforeRenderEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;

import net.minecraft.Util;

/** The only class that touches DH types - only loaded when DH is present. */
final class DhCompatInternal {
    private DhCompatInternal() {}

    // Clip planes from DH's last projection. Volatile because DH's render event writes them.
    private static volatile float near = 0.1f;
    private static volatile float far = 1f;

    /** How long after DH's last render event the depth texture is still treated as current. */
    private static final long FRESH_MS = 500L;

    static int depthTexture() {
        ensureBound();
        // stampMs starts at 0, so the texture counts as stale until a projection is accepted. It
        // also goes stale when projections keep being rejected for 500 ms.
        if (Util.getMillis() - stampMs > FRESH_MS) return 0;
        if (DhApi.Delayed.renderProxy == null) return 0;
        DhApiResult<Integer> r = DhApi.Delayed.renderProxy.getDhDepthTextureId();
        if (r == null || !r.success || r.payload == null) return 0;
        // Negative ids are treated like "no texture".
        return Math.max(r.payload, 0);
    }

    static float nearClip() { return near; }
    static float farClip() { return far; }

    /**
     * Volatile because DH's render event writes it.
     */
    private static volatile long stampMs; // time of the last accepted projection
    /** Registers the render listener only once. */
    private static boolean bound;

    private static void ensureBound() {
        if (bound) return;
        // Set before binding, so a throwing bind is not retried; the exception reaches DhCompat,
        // which turns DH access off.
        bound = true;
        DhApi.events.bind(
            DhApiBeforeRenderEvent.class,
            new DhApiBeforeRenderEvent() {
                @Override
                public void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> e) {
                    // Recover near/far from the projection's depth terms; keep only a sane pair.
                    float m22 = e.value.dhProjectionMatrix.m22;
                    float m23 = e.value.dhProjectionMatrix.m23;
                    // Same recovery as a GL perspective. For example, m22=-2 and m23=-3 give n=1
                    // and f=3.
                    float n = m23 / (m22 - 1f);
                    float f = m23 / (m22 + 1f);
                    // A rejected pair leaves near, far and the timestamp as they were.
                    if (n > 0f && f > n) {
                        near = n;
                        far = f;
                        stampMs = Util.getMillis();
                    }
                }
            });
    }
}
