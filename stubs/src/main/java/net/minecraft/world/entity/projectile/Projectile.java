// Stand-in for Minecraft's Projectile: a shot entity with its shooter.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public class Projectile extends Entity implements TraceableEntity {
    public Entity owner;

    public Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public Entity m_19749_() {
        // Read from a plain field; Minecraft's Projectile can also find the owner again by its
        // stored UUID.
        return owner;
    }
}
