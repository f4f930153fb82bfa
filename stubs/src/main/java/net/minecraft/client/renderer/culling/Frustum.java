// Stand-in for Minecraft's Frustum: holds what lies in front of the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 origin, look;

    public Frustum(Vec3 origin, Vec3 look) {
        this.origin = origin;
        this.look = look;
    }

    /** isVisible: some corner of the box lies in front of the camera. */
    public boolean isVisible(AABB box) {
        for (int i = 0; i < 8; i++) {
            Vec3 corner = new Vec3((i & 1) == 0 ? box.minX : box.maxX, (i & 2) == 0 ? box.minY : box.maxY,
                    (i & 4) == 0 ? box.minZ : box.maxZ);
            if (corner.m_82546_(origin).m_82526_(look) > 0.0) return true;
        }
        return false;
    }
}
