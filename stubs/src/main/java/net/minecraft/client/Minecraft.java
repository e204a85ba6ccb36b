// Stand-in for Minecraft's Minecraft (net.minecraft.client): the client singleton; the launcher drives tick() and renderFrame().
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    /**
     * Fixed false here, whatever the platform; Minecraft sets it from the running operating
     * system.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    private final Window window = new Window();
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final Gui gui;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderTarget mainRenderTarget;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private GuiGraphics lastFrame;
    private DeltaTracker deltaTracker = DeltaTracker.ONE;
    private MinecraftServer singleplayerServer;

    private Minecraft() {
        instance = this;
        mainRenderTarget = new MainTarget(window.getWidth(), window.getHeight());
        gameRenderer = new GameRenderer(this);
        levelRenderer = new LevelRenderer(this);
        gui = new Gui(this);
        ServerGamePacketListenerImpl.clientListener = new ClientPacketListener(this);
        ServerLevel.clientSounds = (from, x, y, z, sound, source, volume, pitch) -> {
            if (level != null && level.serverLevel() == from) level.playLocalSound(x, y, z, sound, source, volume, pitch, false);
        };
    }

    /**
     * Creates the client on first call here; Minecraft's getInstance only returns the instance its
     * startup already made.
     */
    public static Minecraft getInstance() { return instance != null ? instance : new Minecraft(); }

    public Window getWindow() { return window; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    /**
     * A fixed 20 here; Minecraft reports the frame rate it measured.
     */
    public int getFps() { return 20; }
    /**
     * Here only the open screen decides; Minecraft's pause flag also needs a singleplayer server
     * and is updated once per frame.
     */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    /** Stand-in: the integrated server this client plays on. */
    public void setSingleplayerServer(MinecraftServer server) { singleplayerServer = server; }

    /**
     * A null screen simply closes here; Minecraft puts up the title screen when no level is
     * loaded, or the death screen for a dead player.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Stand-in: the player joins (or changes to) the given server level; the client side gets its own level copy. */
    public void joinLevel(ServerLevel serverLevel, ServerPlayer serverPlayer) {
        boolean first = player == null;
        if (level != null) level.disconnect();
        if (serverLevel.getServer() != null) singleplayerServer = serverLevel.getServer();
        level = new ClientLevel(serverLevel);
        player = new LocalPlayer(level, serverPlayer);
        level.addPlayer(player);
        level.tickClient(false);
        NeoForge.EVENT_BUS.post(first ? new ClientPlayerNetworkEvent.LoggingIn() : new ClientPlayerNetworkEvent.Clone());
    }

    /** Stand-in: the player leaves the world. */
    public void leaveLevel() {
        if (level == null) return;
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        soundManager.stop();
        level.disconnect();
        level = null;
        player = null;
    }

    /** Stand-in client tick (between the launcher's ClientTickEvent.Pre and .Post). */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        if (level != null) level.tickClient(!isPaused());
        gameRenderer.tick();
        if (screen != null) screen.tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Stand-in frame start: camera at the player's eyes (angles through ComputeCameraAngles), matrices, lightmap. */
    public void setupFrame(float partialTick) {
        deltaTracker = DeltaTracker.of(partialTick);
        Camera camera = gameRenderer.getMainCamera();
        if (player != null) {
            camera.setup(player, !options.getCameraType().isFirstPerson(), partialTick);
            ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                    new ViewportEvent.ComputeCameraAngles(partialTick, camera.getYRot(), camera.getXRot(), 0f));
            camera.setAngles(angles.getYaw(), angles.getPitch());
        }
        RenderSystem.setProjectionMatrix(gameRenderer.getProjectionMatrix(options.fov().get()));
        RenderSystem.getModelViewMatrix().rotationX((float) Math.toRadians(camera.getXRot()))
                .rotateY((float) Math.toRadians(camera.getYRot() + 180f));
        gameRenderer.lightTexture().updateLightTexture(partialTick);
    }

    /** Stand-in level pass: each render stage in order, entities and block entities drawn between theirs. */
    public void renderLevel(float partialTick) {
        if (level == null) return;
        PoseStack pose = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) levelRenderer.renderEntities(pose, partialTick);
            if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) levelRenderer.renderBlockEntities(pose, partialTick);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, deltaTracker, gameRenderer.getMainCamera()));
        }
        RenderSystem.getModelViewMatrix().identity();
    }

    /** Stand-in frame end: HUD layers and the open screen drawn into a new GUI image, kept as the last frame. */
    public GuiGraphics renderGui(float partialTick, int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(this, renderBuffers.bufferSource());
        if (level != null) gui.render(g, deltaTracker);
        if (screen != null) screen.render(g, mouseX, mouseY, partialTick);
        g.flush();
        lastFrame = g;
        return g;
    }

    /** Stand-in whole frame: setup, level stages, GUI. */
    public GuiGraphics renderFrame(float partialTick) {
        setupFrame(partialTick);
        renderLevel(partialTick);
        return renderGui(partialTick, -1, -1);
    }

    public GuiGraphics getLastFrame() { return lastFrame; }

    /** Stand-in input: a key mapping's key goes to the open screen, otherwise it clicks the mapping. */
    public void pressKeyMapping(KeyMapping key) {
        if (screen != null) screen.keyPressed(key.getKey().getValue(), 0, 0);
        else key.press();
    }
}
