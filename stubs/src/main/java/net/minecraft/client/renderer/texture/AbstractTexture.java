// Stand-in for Minecraft's AbstractTexture (net.minecraft.client.renderer.texture): a texture id handed out on first use.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public int getId() {
        if (id == -1) id = TextureUtil.generateTextureId();
        return id;
    }
    public void releaseId() {
        if (id != -1) TextureUtil.releaseTextureId(id);
        id = -1;
    }
    public void setFilter(boolean blur, boolean mipmap) {}
    public void bind() { getId(); }
    @Override public void close() {}
}
