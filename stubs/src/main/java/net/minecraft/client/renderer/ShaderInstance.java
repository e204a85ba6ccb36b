// Stand-in for Minecraft's ShaderInstance (net.minecraft.client.renderer): reads the shader json and its programs, compiles nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import org.joml.Matrix4f;

public class ShaderInstance implements AutoCloseable {
    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");
    private static int nextProgram = 1;
    private final String name;
    /**
     * A counter value, not a GL program handle as in Minecraft.
     */
    private final int programId = nextProgram++;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        this(id.toString(), format);
        String json = read(provider, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json"));
        // The programs are only read, which fails if one is absent; nothing is compiled or linked.
        for (String stage : new String[] {"vertex", "fragment"}) {
            Matcher m = Pattern.compile("\"" + stage + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            if (!m.find()) throw new IOException("Shader " + id + " names no " + stage + " program");
            ResourceLocation prog = ResourceLocation.parse(m.group(1));
            read(provider, ResourceLocation.fromNamespaceAndPath(prog.getNamespace(),
                    "shaders/core/" + prog.getPath() + (stage.equals("vertex") ? ".vsh" : ".fsh")));
        }
        Matcher m = NAME.matcher(json);
        while (m.find()) uniforms.put(m.group(1), new Uniform(m.group(1)));
    }

    /** Stand-in for a built-in core shader with the standard uniforms. */
    public ShaderInstance(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
        for (String u : List.of("ModelViewMat", "ProjMat", "ColorModulator", "ScreenSize", "GameTime", "FogStart", "FogEnd", "FogColor"))
            uniforms.put(u, new Uniform(u));
    }

    private static String read(ResourceProvider provider, ResourceLocation loc) throws IOException {
        Resource r = provider.getResource(loc).orElseThrow(() -> new FileNotFoundException(loc.toString()));
        try (InputStream in = r.open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getName() { return name; }
    public int getId() { return programId; }
    public Uniform getUniform(String name) { return uniforms.get(name); }
    public void setSampler(String name, Object texture) { samplers.put(name, texture); }
    /**
     * Sets only model-view, projection and screen size; Minecraft also fills the colour modulator,
     * fog, game time and other standard uniforms.
     */
    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        Uniform u = getUniform("ModelViewMat");
        if (u != null) u.set(modelView);
        if ((u = getUniform("ProjMat")) != null) u.set(projection);
        if ((u = getUniform("ScreenSize")) != null) u.set((float) window.getWidth(), (float) window.getHeight());
    }
    /**
     * apply, clear and close do nothing: no program is bound, uploaded or deleted.
     */
    public void apply() {}
    public void clear() {}
    @Override public void close() {}
}
