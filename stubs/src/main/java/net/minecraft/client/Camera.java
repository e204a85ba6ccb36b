// Stand-in for Minecraft's Camera (net.minecraft.client): position and rotation of the view, set from the player each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private Entity entity;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    /** Stand-in for the per-frame setup: eye position (interpolated) and view rotation of the entity. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        // Only stored: the camera stays at the eyes, where Minecraft pulls a detached camera back
        // from the player.
        this.detached = detached;
        double x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        double y = entity.yo + (entity.getY() - entity.yo) * partialTick + entity.getEyeHeight();
        double z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        position = new Vec3(x, y, z);
        // Current angles, not interpolated by partialTick as Minecraft does.
        setRotation(entity.getYRot(), entity.getXRot());
    }

    /** Stand-in: the angles after ViewportEvent.ComputeCameraAngles. */
    public void setAngles(float yRot, float xRot) { setRotation(yRot, xRot); }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0f);
        new Vector3f(0, 0, -1).rotate(rotation, forwards);
        new Vector3f(0, 1, 0).rotate(rotation, up);
        new Vector3f(-1, 0, 0).rotate(rotation, left);
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return forwards; }
    public Vector3f getUpVector() { return up; }
    public Vector3f getLeftVector() { return left; }
    public Entity getEntity() { return entity; }
}
