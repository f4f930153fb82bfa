// Stand-in for Forge's PartEntity: one hitbox part of a larger entity.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent, EntityType<?> type) {
        super(type, parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
