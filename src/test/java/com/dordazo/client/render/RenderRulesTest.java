/*
 * Checks shader selection in WeatherShaders and ShaderVariants, the End planet uniforms and End
 * ambient light, the vertex counts for precipitation, and the lightmap edit. Shaders are
 * registered from in-memory ResourceProviders, and FIXTURE returns a tiny program for any id.
 * After each test, restore resets the needed flags, nulls every static ShaderInstance field
 * through reflection, and sets the cloud mode back. The lightmap test loads InLoader through the
 * transforming class loader and reads back its pixel arrays.
 */
package com.dordazo.client.render;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.Game;
import com.dordazo.client.EndDayNight;
import com.dordazo.config.WeatherConfig;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.TransformingClassLoader;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the rendering passes rest on: shader choice and variants, the End sky, precipitation kinds, the lightmap edit. */
class RenderRulesTest {
    /**
     * Returns the same JSON for any .json id and the same minimal GLSL for any other id. The JSON
     * names the Planet and Spin uniforms so that the End planet shader exposes them.
     */
    private static final ResourceProvider FIXTURE = id -> {
        String text = id.getPath().endsWith(".json")
                ? "{\"vertex\": \"dordazo:fixture\", \"fragment\": \"dordazo:fixture\", \"uniforms\": [{\"name\": \"Planet\"}, {\"name\": \"Spin\"}]}"
                : "#version 150\nvoid main() {}";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The resource has no pack, only a supplier that opens a new stream over the same bytes
        // each time.
        return Optional.of(new Resource(null, () -> new ByteArrayInputStream(bytes)));
    };

    @AfterEach
    void restore() throws Exception {
        WeatherShaders.setFunnelNeeded(true);
        WeatherShaders.setDebugNeeded(true);
        // Every static field of type ShaderInstance is cleared so the next test starts with no
        // registered shader.
        for (Field f : WeatherShaders.class.getDeclaredFields()) {
            if (f.getType() == ShaderInstance.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        WeatherConfig.CLIENT.cloudRenderMode.set(WeatherConfig.CloudRenderMode.RAYMARCHED);
    }

    private static String read(ResourceProvider p, String path) throws IOException {
        // orElseThrow makes a missing resource fail the test instead of returning null.
        try (var in = p.getResource(ResourceLocation.fromNamespaceAndPath("dordazo", path)).orElseThrow().open()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void variantsComeFromTheBaseSourceAndAFailedVariantFallsBack() throws Exception {
        Map<String, String[]> variants = new LinkedHashMap<>();
        variants.put("funnel", new String[] {"WF_FUNNEL"});
        // The base provider serves only cloud_ray files, and the variant provider derives each
        // named variant from them.
        ResourceProvider base = id -> id.getPath().contains("cloud_ray.") ? FIXTURE.getResource(id) : Optional.empty();
        ResourceProvider merged = new ShaderVariants(base, "cloud_ray", variants).provider();
        // The funnel variant is the base source with "#define WF_FUNNEL" inserted right after the
        // #version line.
        assertEquals("#version 150\n#define WF_FUNNEL\nvoid main() {}", read(merged, "shaders/core/cloud_ray__funnel.fsh"));
        // A variant name that was not declared gets no resource.
        assertTrue(merged.getResource(ResourceLocation.fromNamespaceAndPath("dordazo", "shaders/core/cloud_ray__funnelx.fsh")).isEmpty());

        // the cloud-ray variants are built from one base program; the exact pick, then the fallback order
        ResourceProvider rayOnly = id -> {
            if (!id.getPath().contains("cloud_ray")) return Optional.empty();
            byte[] b = (id.getPath().endsWith(".json") ? "{\"vertex\": \"dordazo:cloud_ray\", \"fragment\": \"dordazo:cloud_ray\"}"
                    : "void main() {}").getBytes(StandardCharsets.UTF_8);
            return Optional.of(new Resource(null, () -> new ByteArrayInputStream(b)));
        };
        // Registering from rayOnly builds the cloud_ray programs. With both flags on, cloudRay
        // picks the funnel-with-debug variant.
        WeatherShaders.onRegisterShaders(new RegisterShadersEvent(rayOnly));
        WeatherShaders.setFunnelNeeded(true);
        WeatherShaders.setDebugNeeded(true);
        assertEquals("dordazo:cloud_ray__funneldbg", WeatherShaders.cloudRay().getName());
        // Nulling these three fields as if they had failed leaves the lean program as the fallback
        // that cloudRay returns.
        for (String failed : new String[] {"cloudRayFunnelDbg", "cloudRayFunnel", "cloudRayLeanDbg"}) {
            Field f = WeatherShaders.class.getDeclaredField(failed);
            f.setAccessible(true);
            f.set(null, null);
        }
        assertEquals("dordazo:cloud_ray__lean", WeatherShaders.cloudRay().getName());
        // rayOnly serves no billboard shader, so none is registered.
        assertNull(WeatherShaders.cloudBillboard());
    }

    @Test
    void theEndPlanetSitsBelowTheWorldAndDrawsOnlyInTheEnd() throws Exception {
        Game.newWorld();
        // Registering from FIXTURE gives the End planet shader its Planet uniform.
        WeatherShaders.onRegisterShaders(new RegisterShadersEvent(FIXTURE));
        Game.run("tick 2");
        assertEquals(0f, EndDayNight.ambient(), "no planet over the overworld");
        Game.run("/tp 0 70 0 minecraft:the_end", "tick 2");
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // The first four Planet values are the sphere centre relative to the camera, followed by
        // the radius. The centre sits at x 0, z 0 and depth + r below y 0, which gives -cam.x,
        // -(depth + r) - cam.y, -cam.z and r.
        float[] planet = WeatherShaders.endPlanet().getUniform("Planet").getValues();
        float r = WeatherConfig.endPlanetRadius();
        assertArrayEquals(new float[] {(float) -cam.x, (float) (-(WeatherConfig.endPlanetDepth() + r) - cam.y), (float) -cam.z, r},
                Arrays.copyOf(planet, 4), 0.01f);
        assertEquals(0.5f, EndDayNight.ambient());
        // Switching to billboard clouds must bring the ambient back to 0 after one tick.
        WeatherConfig.CLIENT.cloudRenderMode.set(WeatherConfig.CloudRenderMode.BILLBOARD);
        Game.run("tick 1");
        assertEquals(0f, EndDayNight.ambient(), "the planet needs ray-marched clouds");
    }

    @Test
    void snowFallsAsFlakesInTheColdAndNothingFallsInTheEnd() {
        Game.newWorld();
        // The vertex counters are cumulative, so each check compares against a value read earlier.
        long snow = flakes(), rain = WeatherRenderTypes.RAIN_STREAK.verticesDrawn();
        // With weather set and a supercell over the player at x -500, 100 ticks must add flake
        // vertices but no rain-streak vertices.
        Game.run("/tp -500 66 0", "/dordazo weather 1", "/dordazo supercell", "tick 100");
        assertTrue(flakes() > snow, "snowflakes in the snowy plains");
        assertEquals(rain, WeatherRenderTypes.RAIN_STREAK.verticesDrawn(), "no rain where it snows");
        // In the End, 20 ticks let leftover particles clear, and the next 20 ticks must draw no
        // flake or rain vertices at all.
        Game.run("/tp 0 70 0 minecraft:the_end", "tick 20");
        long inEnd = flakes() + WeatherRenderTypes.RAIN_STREAK.verticesDrawn();
        Game.run("tick 20");
        assertEquals(inEnd, flakes() + WeatherRenderTypes.RAIN_STREAK.verticesDrawn());
    }

    @Test
    void hailFlecksShowFromTheirRevealAgeAsThreeCrossedPlanes() {
        Game.newWorld();
        Game.run("tick 1");
        long before = WeatherRenderTypes.HAIL.verticesDrawn();
        Vec3 p = Minecraft.getInstance().player.position();
        // One hail fleck is spawned 2 blocks east and 10 blocks up, falling slowly, with a seeded
        // random so the test repeats the same way.
        RainStreakRenderer.spawnHail(p.x + 2, p.y + 10, p.z, 0, -0.1, 0, RandomSource.create(1));
        Game.run("tick 1");
        // After one tick the fleck is below its reveal age and draws nothing. After a second tick
        // it draws 12 vertices, which is three quads of four.
        assertEquals(before, WeatherRenderTypes.HAIL.verticesDrawn(), "too young to show");
        Game.run("tick 1");
        assertEquals(before + 12, WeatherRenderTypes.HAIL.verticesDrawn(), "three quads");
    }

    /**
     * SNOW_FLAKE is an array of render types, and their counts are summed.
     */
    private static long flakes() {
        long n = 0;
        for (var t : WeatherRenderTypes.SNOW_FLAKE) n += t.verticesDrawn();
        return n;
    }

    @Test
    void theLightmapEditDarkensLowBlockLightAtEndNightAndNeedsBothShadowSettings() throws Exception {
        // InLoader is loaded again through the transforming class loader so that its use of
        // LightTexture gets the mixin. Calling edits through reflection returns the plain,
        // End-night and shadow-off pixel arrays.
        Class<?> run = Class.forName(InLoader.class.getName(), true, TransformingClassLoader.get());
        int[][] px = (int[][]) run.getMethod("edits").invoke(null);
        int[] plain = px[0], night = px[1], noShadowBlock = px[2];
        // full night, no ambient: block light 0 keeps no red, 3 % of green, 12 % of blue; block light 15 is untouched
        int s = 15 * 16;
        assertEquals(0, night[s] & 0xFF);
        // Green is the second byte, and the expected value is the plain green times 0.03,
        // truncated by the int cast.
        assertEquals((int) (((plain[s] >> 8) & 0xFF) * 0.03f), (night[s] >> 8) & 0xFF);
        assertEquals((int) (((plain[s] >> 16) & 0xFF) * 0.12f), (night[s] >> 16) & 0xFF);
        assertEquals(plain[s + 15] & 0xFFFFFF, night[s + 15] & 0xFFFFFF);
        // with cloudShadowBlockLight at 0 (and no End) the lightmap is left as it was
        assertEquals(0xFF, noShadowBlock[0] >>> 24);
        assertEquals(plain[s] & 0xFFFFFF, noShadowBlock[s] & 0xFFFFFF);
    }

    /** Runs inside the transforming class loader, where the mixin is applied to LightTexture. */
    public static final class InLoader {
        /**
         * Takes three snapshots in order: plain, End night at 1, then cloudShadowBlockLight at 0.
         * Each setting is put back after its snapshot, and the game is quit in finally.
         */
        public static int[][] edits() throws Exception {
            Game.newWorld();
            try {
                Game.run("tick 1");
                int[] plain = update(0f);
                EndDayNight.set(1f);
                int[] night = update(0f);
                EndDayNight.set(0f);
                WeatherConfig.CLIENT.cloudShadowBlockLight.set(0);
                int[] off = update(0f);
                WeatherConfig.CLIENT.cloudShadowBlockLight.set(100);
                return new int[][] {plain, night, off};
            } finally {
                net.minecraft.client.main.Main.quit();
            }
        }

        /**
         * Ticks the lightmap, updates it at partial tick 1, and copies its private lightPixels
         * image into 256 ints.
         */
        private static int[] update(float dummy) throws Exception {
            LightTexture lt = Minecraft.getInstance().gameRenderer.lightTexture();
            lt.tick();
            lt.updateLightTexture(1f);
            Field f = LightTexture.class.getDeclaredField("lightPixels");
            f.setAccessible(true);
            NativeImage img = (NativeImage) f.get(lt);
            int[] px = new int[256];
            // getPixelRGBA takes x then y, so block light is the column and sky light is the row.
            for (int sky = 0; sky < 16; sky++) for (int block = 0; block < 16; block++) px[sky * 16 + block] = img.getPixelRGBA(block, sky);
            return px;
        }
    }
}
