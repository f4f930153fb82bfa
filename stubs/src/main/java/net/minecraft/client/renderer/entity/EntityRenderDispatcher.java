// Stand-in for Minecraft's EntityRenderDispatcher: whether an entity would be drawn this frame.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    /** shouldRender: the entity's box is in the frustum. */
    public boolean m_114397_(Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.m_20191_());
    }
}
