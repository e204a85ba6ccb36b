// Stand-in for the Distant Horizons API's render proxy (com.seibel.distanthorizons.api.interfaces.render).
package com.seibel.distanthorizons.api.interfaces.render;

import com.seibel.distanthorizons.api.objects.DhApiResult;

public interface IDhApiRenderProxy {
    DhApiResult<Integer> getDhDepthTextureId();
}
