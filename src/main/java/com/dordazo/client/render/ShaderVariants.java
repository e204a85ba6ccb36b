package com.dordazo.client.render;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Serves several shader variants from one base source.
 *
 * It wraps a ResourceProvider and, when asked for a file whose path contains
 * the base name plus a variant suffix followed by an extension, serves the
 * matching base file instead. JSON files get their program reference pointed at
 * the variant's id; other files (GLSL) get the variant's {@code #define} lines
 * inserted right after the {@code #version} line, or at the top if there is none.
 */
public final class ShaderVariants {

    private final String baseName;
    private final Map<String, String[]> variants;       // suffix -> defines
    private final ResourceProvider delegate;

    public ShaderVariants(ResourceProvider delegate, String baseName,
                          Map<String, String[]> variants) {
        this.delegate = delegate;
        this.baseName = baseName;
        this.variants = variants;
    }

    /** Id of a variant: the base name and suffix joined by a double underscore. */
    public static String variantName(String baseName, String suffix) {
        return baseName + "__" + suffix;
    }

    /** The wrapping provider that serves the variants. */
    public ResourceProvider provider() {
        return this::getResource;
    }

    private Optional<Resource> getResource(ResourceLocation id) {
        String path = id.getPath();
        // The first entry whose variant id occurs anywhere in the path is used, so the map's
        // iteration order decides between ids that overlap.
        for (Map.Entry<String, String[]> e : variants.entrySet()) {
            String vName = variantName(baseName, e.getKey());
            int at = path.indexOf(vName);
            if (at < 0) continue;
            // Everything after the variant name must be a '.' extension; the
            // same extension is then looked up on the base file.
            String ext = path.substring(at + vName.length());
            // Example: base "rain", suffix "hi": "shaders/rain__hi.json" gives ext ".json" and
            // reads "shaders/rain.json". "rain__high.json" gives "gh.json" and is rejected, so a
            // short suffix never captures a longer one.
            if (ext.isEmpty() || ext.charAt(0) != '.') continue;
            ResourceLocation real = ResourceLocation.fromNamespaceAndPath(
                    id.getNamespace(), path.substring(0, at) + baseName + ext);
            Optional<Resource> src = delegate.getResource(real);
            // A missing base file reports the variant as missing; it does not fall through to the
            // delegate.
            if (src.isEmpty()) return src;
            return Optional.of(rewrite(src.get(), ext, e.getValue(), e.getKey()));
        }
        // Not a variant: pass through unchanged.
        return delegate.getResource(id);
    }

    private Resource rewrite(Resource src, String ext, String[] defines, String suffix) {
        String text;
        try (InputStream in = src.open()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException io) {
            // The provider signature declares no checked exception, so read failures surface
            // unchecked.
            throw new IllegalStateException("reading shader variant source", io);
        }

        if (ext.equals(".json")) {
            // Point the shader reference at the per-variant program id.
            text = text.replace("\"dordazo:" + baseName + "\"",
                    "\"dordazo:" + variantName(baseName, suffix) + "\"");
        } else {
            // Insert the defines right after the #version line, which has to stay first.
            StringBuilder block = new StringBuilder();
            for (String d : defines) block.append("#define ").append(d).append('\n');
            int nl = text.indexOf('\n');
            // Only a #version on the first line keeps its place. A single-line file, or one whose
            // #version comes later, gets the defines on top.
            if (nl >= 0 && text.startsWith("#version")) {
                text = text.substring(0, nl + 1) + block + text.substring(nl + 1);
            } else {
                text = block + text;
            }
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The bytes are built once, and every open() returns a fresh stream over the same array.
        return new Resource(src.source(), () -> new ByteArrayInputStream(bytes));
    }
}
