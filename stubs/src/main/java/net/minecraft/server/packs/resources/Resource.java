// Stand-in for Minecraft's Resource (net.minecraft.server.packs.resources): one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.server.packs.PackResources;

/**
 * Holds only a pack and a stream supplier, without Minecraft's metadata accessor.
 */
public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    public PackResources source() { return source; }
    public InputStream open() throws IOException { return streamSupplier.get(); }
}
