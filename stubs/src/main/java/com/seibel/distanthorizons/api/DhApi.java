// Stand-in for the Distant Horizons API entry point (com.seibel.distanthorizons.api); compile-time only.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.events.IDhApiEventInjector;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;

public final class DhApi {
    public static IDhApiEventInjector events;

    private DhApi() {}

    public static final class Delayed {
        public static IDhApiRenderProxy renderProxy;

        private Delayed() {}
    }
}
