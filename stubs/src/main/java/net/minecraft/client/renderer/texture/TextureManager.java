// Stand-in for Minecraft's TextureManager (net.minecraft.client.renderer.texture): textures by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.LoggerFactory;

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
    /** The registered texture, or null when nothing is registered there. */
    public AbstractTexture getTexture(ResourceLocation location) { return byPath.get(location); }
    /** Binds a texture file, looked up on its first use (the game's own files are taken as there); a missing one is logged once. */
    public void bindFile(ResourceLocation location) {
        byPath.computeIfAbsent(location, l -> {
            if (!l.getNamespace().equals("minecraft") && getClass().getClassLoader().getResource("assets/" + l.getNamespace() + "/" + l.getPath()) == null)
                LoggerFactory.getLogger(TextureManager.class).warn("Failed to load texture: {}: file not found", l);
            return new AbstractTexture() {};
        }).bind();
    }
}
