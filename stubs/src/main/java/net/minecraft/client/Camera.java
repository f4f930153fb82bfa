// Stand-in for Minecraft's Camera: position, angles and the look/left vectors the game derives from them.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private float xRot, yRot;
    private final Vector3f look = new Vector3f(0, 0, 1), left = new Vector3f(1, 0, 0);
    /** eyeHeight, eyeHeightOld */
    public float f_90562_, f_90563_;

    /** Places the camera for a frame: at the eye, or {@code distance} behind it along the angles. */
    public void setup(Entity entity, float yaw, float pitch, double distance, float pt) {
        this.entity = entity;
        f_90563_ = f_90562_ = entity.m_6095_().eyeHeight;
        m_90572_(yaw, pitch);
        Vec3 eye = entity.m_20299_(pt);
        position = eye.m_82546_(new Vec3(look).m_82490_(distance));
    }

    /** getEntity */
    public Entity m_90592_() { return entity; }
    /** getPosition */
    public Vec3 m_90583_() { return position; }
    /** getYRot */
    public float m_90590_() { return yRot; }
    /** getXRot */
    public float m_90589_() { return xRot; }
    /** getLookVector */
    public Vector3f m_253058_() { return look; }
    /** getLeftVector */
    public Vector3f m_252775_() { return left; }

    /** setPosition */
    public void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** setRotation: the look vector from pitch and yaw, and the left vector level with it. */
    public void m_90572_(float yaw, float pitch) {
        yRot = yaw;
        xRot = pitch;
        Vec3 v = Entity.viewVector(pitch, yaw);
        look.set((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_);
        double y = Math.toRadians(yaw);
        left.set((float) Math.cos(y), 0.0F, (float) Math.sin(y));
    }
}
