// Stand-in for Minecraft's TraceableEntity: an entity that names the entity it came from.
package net.minecraft.world.entity;

public interface TraceableEntity {
    /** getOwner */
    Entity m_19749_();
}
