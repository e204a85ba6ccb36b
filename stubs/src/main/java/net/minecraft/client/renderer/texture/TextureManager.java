// Stand-in for Minecraft's TextureManager (net.minecraft.client.renderer.texture): textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) old.close();
    }
    public void release(ResourceLocation location) {
        AbstractTexture t = byPath.remove(location);
        if (t != null) t.close();
    }
    /** The registered texture, or null when nothing is registered there (no texture files are loaded). */
    public AbstractTexture getTexture(ResourceLocation location) { return byPath.get(location); }
}
