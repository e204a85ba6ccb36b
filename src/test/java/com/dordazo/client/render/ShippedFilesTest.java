/*
 * Reads the mod's shipped assets through RenderJobsTest.SHIPPED and the class path and checks them
 * against what the game registers. The shader test serves the four cloud_ray variants through
 * ShaderVariants and adds every other shader JSON found on disk. It compiles each stage to SPIR-V
 * with LWJGL shaderc, then checks that each sampler and uniform the JSON names is declared in the
 * stage sources. The asset test walks the block, item and sound registries for the dordazo
 * namespace, following blockstates to models, parents and textures, and checks loot tables,
 * precipitation textures and the pickaxe tag.
 */
package com.dordazo.client.render;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.util.shaderc.Shaderc.*;

import com.dordazo.Game;
import com.dordazo.RenderJobsTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import org.junit.jupiter.api.Test;

/** The files the mod ships: shaders that compile and declare what their JSON binds, a file for each name the mod uses, the blocks' loot and tool tag. */
class ShippedFilesTest {
    private static final ResourceProvider FILES = RenderJobsTest.SHIPPED;

    /**
     * Returns null when the resource is absent so callers can assert with their own message. An IO
     * failure during reading becomes an UncheckedIOException.
     */
    private static String read(ResourceProvider provider, String path) {
        Optional<Resource> r = provider.getResource(ResourceLocation.fromNamespaceAndPath("dordazo", path));
        if (r.isEmpty()) return null;
        try (InputStream in = r.get().open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Fails the test if the file is missing, then parses the whole text as a JSON object.
     */
    private static JsonObject json(ResourceProvider provider, String path) {
        String text = read(provider, path);
        assertNotNull(text, path);
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    void everyShaderCompilesAndDeclaresWhatItsJsonBinds() throws Exception {
        // The cloud-ray variants are served from one template, with the defines WeatherShaders gives them.
        Map<String, String[]> variants = new LinkedHashMap<>();
        variants.put(WeatherShaders.LEAN, new String[] {});
        variants.put(WeatherShaders.FUNNEL, new String[] {"WF_FUNNEL"});
        variants.put(WeatherShaders.LEAN_DBG, new String[] {"WF_DEBUG"});
        variants.put(WeatherShaders.FUNNEL_DBG, new String[] {"WF_FUNNEL", "WF_DEBUG"});
        ResourceProvider served = new ShaderVariants(FILES, "cloud_ray", variants).provider();
        List<String> programs = new ArrayList<>();
        // variantName gives each variant's program name, which the served provider answers for.
        for (String v : variants.keySet()) programs.add(ShaderVariants.variantName("cloud_ray", v));
        // The shader directory is listed as files on disk. cloud_ray.json is skipped because its
        // programs come from the variants added above.
        try (Stream<Path> files = Files.list(Path.of(ShippedFilesTest.class.getClassLoader().getResource("assets/dordazo/shaders/core").toURI()))) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".json") && !n.equals("cloud_ray.json"))
                    .forEach(n -> programs.add(n.replace(".json", "")));
        }
        // Four variants plus seven other programs make 11.
        assertEquals(11, programs.size(), programs.toString());
        long compiler = shaderc_compiler_initialize(), options = shaderc_compile_options_initialize();
        // GLSL 150 is not taken for OpenGL SPIR-V as it is: the sources are compiled as 330 core.
        shaderc_compile_options_set_forced_version_profile(options, 330, shaderc_profile_core);
        // The target is SPIR-V for OpenGL 4.5, with locations and uniform bindings assigned
        // automatically, so sources without layout qualifiers still compile.
        shaderc_compile_options_set_target_env(options, shaderc_target_env_opengl, shaderc_env_version_opengl_4_5);
        shaderc_compile_options_set_auto_map_locations(options, true);
        shaderc_compile_options_set_auto_bind_uniforms(options, true);
        try {
            for (String program : programs) {
                JsonObject shader = json(served, "shaders/core/" + program + ".json");
                // Both stage sources are appended together, so a uniform may be declared in either
                // stage.
                StringBuilder glsl = new StringBuilder();
                for (String stage : new String[] {"vertex", "fragment"}) {
                    String file = "shaders/core/" + ResourceLocation.parse(shader.get(stage).getAsString()).getPath()
                            + (stage.equals("vertex") ? ".vsh" : ".fsh");
                    String source = read(served, file);
                    assertNotNull(source, program + ": " + file);
                    glsl.append(source);
                    // The result handle is released in finally whether or not the status check
                    // passes.
                    long result = shaderc_compile_into_spv(compiler, source,
                            stage.equals("vertex") ? shaderc_vertex_shader : shaderc_fragment_shader, file, "main", options);
                    try {
                        assertEquals(shaderc_compilation_status_success, shaderc_result_get_compilation_status(result),
                                program + ": " + shaderc_result_get_error_message(result));
                    } finally {
                        shaderc_result_release(result);
                    }
                }
                for (String list : new String[] {"samplers", "uniforms"}) {
                    if (!shader.has(list)) continue;
                    for (JsonElement e : shader.getAsJsonArray(list)) {
                        String name = e.getAsJsonObject().get("name").getAsString();
                        // The pattern matches "uniform <type> <name>" followed by ; or [, so array
                        // uniforms also count. For example, "uniform vec4 Planet;" matches Planet.
                        assertTrue(Pattern.compile("uniform\\s+\\w+\\s+" + name + "\\s*[;\\[]").matcher(glsl).find(),
                                program + " binds " + name + ", which its GLSL does not declare");
                    }
                }
            }
        } finally {
            // The options and the compiler are released even when an assertion fails.
            shaderc_compile_options_release(options);
            shaderc_compiler_release(compiler);
        }
    }

    /** A model the mod names: its file, its parent in the mod's namespace, and its textures. */
    private static void assertModel(String model) {
        // Models outside the dordazo namespace are not checked. A mod model must have its file,
        // its parent is checked the same way recursively, and each dordazo texture needs a PNG.
        ResourceLocation id = ResourceLocation.parse(model);
        if (!id.getNamespace().equals("dordazo")) return;
        JsonObject m = json(FILES, "models/" + id.getPath() + ".json");
        if (m.has("parent")) assertModel(m.get("parent").getAsString());
        if (m.has("textures")) for (Map.Entry<String, JsonElement> t : m.getAsJsonObject("textures").entrySet()) {
            ResourceLocation tex = ResourceLocation.parse(t.getValue().getAsString());
            if (tex.getNamespace().equals("dordazo"))
                assertNotNull(read(FILES, "textures/" + tex.getPath() + ".png"), model + " texture " + tex);
        }
    }

    @Test
    void everyBlockItemModelTextureSoundAndLootTableTheModNamesHasItsFile() throws Exception {
        // Starting a world fills the registries that are walked below.
        Game.newWorld();
        int blocks = 0, items = 0;
        // Each block's loot table names its own item; the pickaxe tag lists exactly the blocks that need a tool.
        List<String> needTool = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (!id.getNamespace().equals("dordazo")) continue;
            blocks++;
            // Every model named by a blockstate variant goes through assertModel.
            for (Map.Entry<String, JsonElement> v : json(FILES, "blockstates/" + id.getPath() + ".json").getAsJsonObject("variants").entrySet())
                assertModel(v.getValue().getAsJsonObject().get("model").getAsString());
            // The first entry of the first pool must name the block's own id.
            JsonObject loot = new JsonParser().parse(data("dordazo/loot_table/blocks/" + id.getPath())).getAsJsonObject();
            assertEquals(id.toString(), loot.getAsJsonArray("pools").get(0).getAsJsonObject().getAsJsonArray("entries")
                    .get(0).getAsJsonObject().get("name").getAsString());
            // Blocks whose default state needs the correct tool are collected for comparison with
            // the pickaxe tag.
            if (BuiltInRegistries.BLOCK.get(id).defaultBlockState().requiresCorrectToolForDrops()) needTool.add(id.toString());
        }
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!id.getNamespace().equals("dordazo")) continue;
            items++;
            assertModel("dordazo:item/" + id.getPath());
        }
        // The counts pin the number of registered blocks and items, so adding one without its
        // files makes the test fail here.
        assertEquals(14, blocks);
        assertEquals(19, items);
        assertModel(WeatherModels.ANEMOMETER_ROTOR.id().toString());
        assertModel(WeatherModels.WEATHER_VANE_ARROW.id().toString());
        // The precipitation textures, bound as the game binds them.
        String log = RenderJobsTest.capture(() -> {
            for (Field f : WeatherRenderTypes.class.getFields()) {
                Object type = f.get(null);
                if (type instanceof RenderType t) t.setupRenderState();
                if (type instanceof RenderType[] ts) for (RenderType t : ts) t.setupRenderState();
            }
        });
        assertFalse(log.contains("Failed to load texture"), log);
        JsonObject sounds = json(FILES, "sounds.json");
        int events = 0;
        for (ResourceLocation id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            if (!id.getNamespace().equals("dordazo")) continue;
            events++;
            // Each mod sound event needs an entry in sounds.json, and each sound that entry lists
            // needs an .ogg file.
            assertTrue(sounds.has(id.getPath()), id.toString());
            for (JsonElement s : sounds.getAsJsonObject(id.getPath()).getAsJsonArray("sounds"))
                assertNotNull(read(FILES, "sounds/" + ResourceLocation.parse(s.getAsString()).getPath() + ".ogg"), s.toString());
        }
        assertEquals(18, events);
        List<String> tagged = new ArrayList<>();
        new JsonParser().parse(data("minecraft/tags/block/mineable/pickaxe")).getAsJsonObject().getAsJsonArray("values")
                .forEach(v -> tagged.add(v.getAsString()));
        // Twelve of the fourteen blocks need a tool, and the pickaxe tag must list exactly those
        // ids, ignoring order.
        assertEquals(12, needTool.size());
        assertEquals(needTool.stream().sorted().toList(), tagged.stream().sorted().toList());
    }

    /**
     * Reads a data JSON from the class path under data/ and fails the test when it is absent.
     */
    private static String data(String path) throws IOException {
        try (InputStream in = ShippedFilesTest.class.getClassLoader().getResourceAsStream("data/" + path + ".json")) {
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
