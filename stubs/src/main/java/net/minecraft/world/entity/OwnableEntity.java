// Stand-in for Minecraft's OwnableEntity: an entity with an owner's UUID (a tamed animal).
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID */
    UUID m_21805_();
}
