// Stand-in for Minecraft's AreaEffectCloud: an entity the cast aim never stops on.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    public AreaEffectCloud(EntityType<?> type, Level level) {
        super(type, level);
    }
}
