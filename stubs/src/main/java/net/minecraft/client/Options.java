// Stand-in for Minecraft's Options (net.minecraft.client): the client settings the mod reads or sets.
package net.minecraft.client;

public class Options {
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("renderClouds", CloudStatus.FANCY);
    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective",
            com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 294, "key.categories.misc");
    public boolean hideGui;

    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
    public OptionInstance<Integer> fov() { return fov; }
    /**
     * Always 12 here; Minecraft uses the render-distance option, capped by the server's view
     * distance.
     */
    public int getEffectiveRenderDistance() { return 12; }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
}
