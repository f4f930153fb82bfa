// Stand-in for Minecraft's LevelRenderer: the frustum of the main camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    public Frustum getFrustum() {
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        return new Frustum(camera.m_90583_(), new Vec3(camera.m_253058_()));
    }
}
