// Stand-in for Minecraft's Options (net.minecraft.client): the client settings the mod reads or sets.
package net.minecraft.client;

public class Options {
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("renderClouds", CloudStatus.FANCY);
    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
    private final OptionInstance<Double> gamma = new OptionInstance<>("gamma", 0.5);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public boolean hideGui;

    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }
    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Double> gamma() { return gamma; }
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
    public CloudStatus getCloudsType() { return cloudStatus.get(); }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
}
