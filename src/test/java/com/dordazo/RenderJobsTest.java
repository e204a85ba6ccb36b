/*
 * Checks the mod's rendering by running frames through the launcher and reading back vertex
 * counters, shader uniforms, lightmap pixels and the static state of the client light and grid
 * classes. Shader files come from the classpath through SHIPPED. loadShaders registers them, and
 * capture returns whatever a step printed. Because tests drop shaders or change these settings,
 * restore reloads the shaders and resets cloud mode, shaderpack fixes and the camera after every
 * test. noErrors fails any run whose output contains error markers, and the lightmap test runs
 * part of its work through InLoader in a second class loader.
 */
package com.dordazo;

import static org.junit.jupiter.api.Assertions.*;

import com.dordazo.block.AnemometerBlockEntity;
import com.dordazo.block.WeatherVaneBlockEntity;
import com.dordazo.client.BeaconBeams;
import com.dordazo.client.BlockLightGrid;
import com.dordazo.client.FarLightVolume;
import com.dordazo.client.ClientWeatherState;
import com.dordazo.client.ObstructionLights;
import com.dordazo.client.TerrainGrid;
import com.dordazo.client.render.DhCompat;
import com.dordazo.client.render.IrisCompat;
import com.dordazo.client.render.StormBodyTilt;
import com.dordazo.client.render.WeatherRenderTypes;
import com.dordazo.client.render.WeatherShaders;
import com.dordazo.config.WeatherConfig;
import com.dordazo.registry.ModEntities;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.TransformingClassLoader;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rendering jobs R1-R9 through the launcher: each pass runs in the frame and computes its inputs from the weather. */
public class RenderJobsTest {
    /** The mod's shipped asset files, served as the launcher serves them. */
    public static final ResourceProvider SHIPPED = id -> Optional.ofNullable(RenderJobsTest.class.getClassLoader()
            .getResource("assets/" + id.getNamespace() + "/" + id.getPath())).map(url -> new Resource(null, url::openStream));

    /** The shipped shader files, registered as at the start. */
    static String loadShaders() throws Exception {
        // Registration reports compile failures on stdout, so capturing the output lets callers
        // look for messages such as "failed to compile".
        return capture(() -> WeatherShaders.onRegisterShaders(new RegisterShadersEvent(SHIPPED)));
    }

    /**
     * Unlike Runnable, a step may throw checked exceptions; capture passes them on after it has
     * restored stdout.
     */
    public interface Step {
        void run() throws Exception;
    }

    /** What a step prints. */
    public static String capture(Step step) throws Exception {
        // The original stream is restored in finally, so a failing step does not leave stdout
        // redirected for later code.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            step.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Back to the start's state: the shipped shaders, clouds ray-marched, first person. */
    @AfterEach
    void restore() throws Exception {
        // The reload is needed after tests that null the shader fields or register them from an
        // empty provider.
        loadShaders();
        WeatherConfig.CLIENT.cloudRenderMode.set(WeatherConfig.CloudRenderMode.RAYMARCHED);
        WeatherConfig.CLIENT.shaderpackFixes.set(false);
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
    }

    static void dropShaders() throws Exception {
        // Both variant flags are switched on before every static ShaderInstance field of
        // WeatherShaders is nulled by reflection, so no compiled shader is left over from earlier.
        WeatherShaders.setFunnelNeeded(true);
        WeatherShaders.setDebugNeeded(true);
        for (Field f : WeatherShaders.class.getDeclaredFields()) {
            if (f.getType() == ShaderInstance.class && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    private static float uniform(ShaderInstance shader, String name, int i) {
        // Reads component i of the named uniform; for example, component 1 of CameraPos is its y.
        return shader.getUniform(name).getValues()[i];
    }

    private static String noErrors(String out) {
        // The three markers catch logged errors, exceptions and warnings; the output is returned
        // so callers can check it further.
        assertFalse(out.contains("[error]") || out.contains("Exception") || out.contains("WARN "), out);
        return out;
    }

    @Test
    void r1MissingShadersAreLoggedAndSkippedAndTheRenderTypesUseTheLoadedOnes() throws Exception {
        Game.newWorld();
        dropShaders();
        // An empty provider makes every shader file missing. Registration logs each failure
        // instead of throwing, including the lean cloud variant and the end planet.
        String log = capture(() -> WeatherShaders.onRegisterShaders(new RegisterShadersEvent(id -> Optional.empty())));
        assertTrue(log.contains("Cloud march variant 'cloud_ray__lean' failed to compile")
                && log.contains("Shader 'end_planet' failed to compile"), log);
        assertNull(WeatherShaders.cloudRay());
        // Frames still run with the shader missing, and the cloud render type binds no shader
        // rather than an old one.
        noErrors(Game.run("tick 5"));
        WeatherRenderTypes.CLOUD_RAY.setupRenderState();
        assertNull(RenderSystem.getShader());
        // After the shaders are reloaded from the shipped files, nothing fails. With both flags
        // cleared, cloudRay reports the lean variant, and END_PLANET binds exactly the shader that
        // endPlanet returns.
        log = loadShaders();
        assertFalse(log.contains("failed to compile"), log);
        WeatherShaders.setDebugNeeded(false);
        WeatherShaders.setFunnelNeeded(false);
        assertEquals("dordazo:cloud_ray__lean", WeatherShaders.cloudRay().getName());
        WeatherRenderTypes.END_PLANET.setupRenderState();
        assertSame(WeatherShaders.endPlanet(), RenderSystem.getShader());
    }

    @Test
    void r2RaymarchedCloudsTakeTheirUniformsFromTheWeather() throws Exception {
        Game.newWorld();
        // Weather, a supercell and a tornado over 60 ticks give the uniforms real inputs; the
        // tornado is what selects the funnel variant.
        noErrors(Game.run("/dordazo weather 1", "/dordazo supercell", "/dordazo tornado", "tick 60"));
        ShaderInstance ray = WeatherShaders.cloudRay();
        assertEquals("dordazo:cloud_ray__funnel", ray.getName(), "a tornado asks for the funnel variant");
        // Each uniform must match the client weather value it comes from; wetness is allowed 0.01
        // of slack, and camera y one block.
        assertEquals(ClientWeatherState.wetness, uniform(ray, "Wetness", 0), 0.01);
        assertEquals(ClientWeatherState.cloudBandBottom, uniform(ray, "CloudBand", 0));
        assertEquals(ClientWeatherState.tornadoes.get(0).swirl(), uniform(ray, "TornadoSwirl", 0));
        ShaderInstance shadow = WeatherShaders.cloudShadow();
        assertEquals(WeatherConfig.cloudShadowStrength(), uniform(shadow, "ShadowStrength", 0));
        assertEquals(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition().y, uniform(shadow, "CameraPos", 1), 1.0);
        assertEquals(WeatherConfig.cloudRenderDistance(), uniform(WeatherShaders.cloudComposite(), "MarchDist", 0), "composited");
        assertEquals(WeatherConfig.cloudDenoise(), uniform(WeatherShaders.cloudAtrous(), "Denoise", 0), "denoised");
    }

    @Test
    void r3BillboardCloudsDrawTheWorkerBuiltPuffField() throws Exception {
        Game.newWorld();
        long before = WeatherRenderTypes.CLOUD_BILLBOARD.verticesDrawn();
        // The key switches clouds to billboard mode, which the returned output confirms.
        String out = noErrors(Game.run("/dordazo weather 1", "/dordazo supercell", "key key.dordazo.toggle_cloud_mode", "tick 1"));
        assertTrue(out.contains("Cloud mode: Billboard"), out);
        // The puff field is built by a worker, so the test waits up to 100 ticks, pausing 20 ms
        // each time, for the first billboard vertices to appear.
        for (int i = 0; i < 100 && WeatherRenderTypes.CLOUD_BILLBOARD.verticesDrawn() == before; i++) {
            Game.run("tick 1");
            Thread.sleep(20);
        }
        long drawn = WeatherRenderTypes.CLOUD_BILLBOARD.verticesDrawn() - before;
        // Vertices come four per quad, so a count that is not a multiple of four would mean a
        // partial puff.
        assertTrue(drawn > 0 && drawn % 4 == 0, "puff quads drawn: " + drawn);
    }

    @Test
    void r4RainStreaksFallAroundThePlayer() {
        Game.newWorld();
        long before = WeatherRenderTypes.RAIN_STREAK.verticesDrawn();
        noErrors(Game.run("/dordazo weather 1", "/dordazo supercell", "tick 100"));
        // Rain streaks are counted the same way, after 100 ticks of storm.
        long drawn = WeatherRenderTypes.RAIN_STREAK.verticesDrawn() - before;
        assertTrue(drawn > 0 && drawn % 4 == 0, "streak quads: " + drawn);
    }

    @Test
    void r5LightTextureMixinEditsTheLightmapInTheEnd() throws Exception {
        // The class is loaded through TransformingClassLoader, which gives it a separate copy of
        // the game, and lightmap is then called by reflection for the overworld and for the End.
        Class<?> run = Class.forName(InLoader.class.getName(), true, TransformingClassLoader.get());
        int[] over = (int[]) run.getMethod("lightmap", boolean.class).invoke(null, false);
        int[] end = (int[]) run.getMethod("lightmap", boolean.class).invoke(null, true);
        // The top byte is alpha. Block light 0 gives 230, block light 15 gives 250, and block
        // light 7 gives 230 + round(9.33) = 239, both in the End and elsewhere.
        for (int block = 0; block < 16; block++) {
            // cloud shadows on (the default): alpha carries the block-light ramp 230..250
            assertEquals(230 + Math.round(20f * block / 15f), end[block] >>> 24);
            assertEquals(230 + Math.round(20f * block / 15f), over[block] >>> 24);
        }
        // Index 0 is sky 0, block 0. Its low byte must be 0 outside the End and at least 127
        // inside it.
        assertEquals(0, over[0] & 0xFF, "no block or sky light stays black outside the End");
        assertTrue((end[0] & 0xFF) >= 127, "the End's ambient lift: " + Integer.toHexString(end[0]));
        // the plain lightmap (this class loader has no mixin) keeps alpha 255
        Game.newWorld();
        Game.run("tick 1");
        assertEquals(0xFF, pixels()[0] >>> 24);
        // the End planet draws, lit as its settings say
        noErrors(Game.run("/tp 0 70 0 minecraft:the_end", "tick 2"));
        // Component 3 of the end planet's Light uniform must equal the configured brightness once
        // the player is in the End.
        assertEquals(WeatherConfig.endPlanetBrightness(), uniform(WeatherShaders.endPlanet(), "Light", 3));
    }

    static int[] pixels() {
        try {
            // Reads the private lightPixels image and flattens it into 256 ints, with sky light as
            // the row and block light as the column, so each entry sits at index sky * 16 + block.
            Field f = LightTexture.class.getDeclaredField("lightPixels");
            f.setAccessible(true);
            NativeImage img = (NativeImage) f.get(Minecraft.getInstance().gameRenderer.lightTexture());
            int[] px = new int[256];
            for (int sky = 0; sky < 16; sky++) for (int block = 0; block < 16; block++) px[sky * 16 + block] = img.getPixelRGBA(block, sky);
            return px;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs inside the transforming class loader (where the mixin is applied), with its own copy of the game. */
    public static final class InLoader {
        /**
         * Starts its own world, then runs either a teleport to the End or a plain tick, followed
         * by three ticks, and reads the lightmap. quit in finally shuts that copy down even if the
         * run fails.
         */
        public static int[] lightmap(boolean end) throws Exception {
            Game.newWorld();
            try {
                noErrors(Game.run(end ? "/tp 0 70 0 minecraft:the_end" : "tick 1", "tick 3"));
                return pixels();
            } finally {
                Main.quit();
            }
        }
    }

    @Test
    void r6StormTumblesAndLeansTheCamera() {
        Game.newWorld();
        // Roll is then sampled every tick for 200 ticks, past the 90 ticks after which the funnel
        // grips.
        noErrors(Game.run("/dordazo weather 1", "/dordazo supercell", "/dordazo tornado 60 200"));
        float maxRoll = 0f;
        // The funnel grips once it is 15% down: 90 of its 600 forming ticks.
        for (int i = 0; i < 200; i++) {
            Game.run("tick 1");
            maxRoll = Math.max(maxRoll, Math.abs(StormBodyTilt.cameraRollDegrees()));
        }
        // The largest absolute roll seen must exceed 0.05 degrees.
        assertTrue(maxRoll > 0.05f, "roll " + maxRoll);
        // After the perspective key switches the view, the roll must be exactly 0.
        noErrors(Game.run("key key.togglePerspective", "tick 20"));
        assertEquals(0f, StormBodyTilt.cameraRollDegrees(), "no camera tumble in third person");
        // The camera is set back here as well as in restore.
        Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON);
    }

    @Test
    void r7BlockBeaconAndObstructionLightsReachTheCloudGrids() throws Exception {
        Game.newWorld();
        WeatherConfig.CLIENT.blockLightsEnabled.set(true);
        try {
            // Sixteen lines: six pairs of a red obstruction light above a redstone block at x 4 to
            // 14, then a torch, a beacon, weather, and 60 ticks.
            String[] lines = new String[16];
            for (int i = 0; i < 6; i++) {
                lines[2 * i] = "/setblock " + (4 + 2 * i) + " 65 4 dordazo:obstruction_light_red";
                lines[2 * i + 1] = "/setblock " + (4 + 2 * i) + " 64 4 minecraft:redstone_block";
            }
            lines[12] = "/setblock 2 65 2 minecraft:torch";
            lines[13] = "/setblock -6 65 -6 minecraft:beacon";
            lines[14] = "/dordazo weather 1";
            lines[15] = "tick 60";
            noErrors(Game.run(lines));
            assertTrue(BlockLightGrid.lightCount >= 2, "torch and beacon in the grid: " + BlockLightGrid.lightCount);
            assertEquals(1, BeaconBeams.count);
            // The beacon at block x -6 is reported at the block's centre, -5.5.
            assertEquals(-5.5f, BeaconBeams.POS[0], 0.01f);
            // Six obstruction lights were placed: the four nearest become point lights and the
            // other two go to the far volume.
            assertEquals(4, ObstructionLights.count, "the four nearest as point lights");
            assertEquals(2, ObstructionLights.farCount, "the rest for the far volume");
            assertTrue(FarLightVolume.sourceCount > 0 && FarLightVolume.textureId() != 0);
            // A nonzero texture id shows that the far light volume and the terrain grid have each
            // uploaded a texture.
            assertTrue(TerrainGrid.ready && TerrainGrid.textureId() != 0);
        } finally {
            // Block lights are switched back off here because restore does not reset them.
            WeatherConfig.CLIENT.blockLightsEnabled.set(false);
        }
    }

    @Test
    void r8BlockEntityAndEntityRenderersDraw() {
        Game.newWorld();
        long panel = WeatherRenderTypes.PANEL.verticesDrawn(), light = RenderType.lightning().verticesDrawn(),
                lines = RenderType.lines().verticesDrawn();
        // The four bars in slot 8 pay for the wrench use at 11 64 3, which gives the reinforced
        // outline the lines counter must see.
        Main.player().getInventory().setItem(8, new ItemStack(Items.IRON_BARS, 4));
        noErrors(Game.run("/setblock 3 65 3 dordazo:weather_radar_station", "/setblock 5 65 3 dordazo:anemometer",
                "/setblock 7 65 3 dordazo:weather_vane", "/setblock 9 65 3 dordazo:obstruction_light_red",
                "/setblock 9 64 3 minecraft:redstone_block", "/give dordazo:reinforcement_wrench", "use 11 64 3", "tick 60"));
        ServerLevel level = Main.server().overworld();
        // The tumbleweed is added directly to the server level, and five ticks then let it render.
        Entity weed = ModEntities.TUMBLEWEED.get().create(level);
        weed.moveTo(2, 65, -3);
        level.addFreshEntity(weed);
        // The tumbleweed's render type is looked up by its texture; the count works because the
        // factory returns the same type for the same texture.
        RenderType weedType = RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/dead_bush.png"));
        long weeds = weedType.verticesDrawn();
        noErrors(Game.run("tick 5"));
        assertTrue(weedType.verticesDrawn() > weeds, "tumbleweed");
        assertTrue(WeatherRenderTypes.PANEL.verticesDrawn() > panel, "radar plate");
        assertTrue(RenderType.lightning().verticesDrawn() > light, "obstruction light glow");
        assertTrue(RenderType.lines().verticesDrawn() > lines, "reinforced outline");
        // A spin above 0 and the vane's renderInit show that their renderers ran on the client
        // copies of these block entities.
        AnemometerBlockEntity cups = (AnemometerBlockEntity) Minecraft.getInstance().level.getBlockEntity(new BlockPos(5, 65, 3));
        assertTrue(cups.spin > 0f, "cups turn with the wind");
        WeatherVaneBlockEntity vane = (WeatherVaneBlockEntity) Minecraft.getInstance().level.getBlockEntity(new BlockPos(7, 65, 3));
        assertTrue(vane.renderInit);
    }

    @Test
    void r9WithoutDistantHorizonsAndIrisTheCloudsFallBackQuietly() throws Exception {
        Game.newWorld();
        // Shaderpack fixes are switched on so the compat paths run. With neither mod present, they
        // must report not loaded, texture ids of 0, and print no "Could not" line.
        WeatherConfig.CLIENT.shaderpackFixes.set(true);
        String out = noErrors(Game.run("/dordazo weather 1", "/dordazo supercell", "tick 20"));
        assertFalse(DhCompat.loaded());
        assertEquals(0, DhCompat.depthTexture());
        assertEquals(0, IrisCompat.solidDepthTexture());
        assertFalse(out.contains("Could not"), out);
    }
}
