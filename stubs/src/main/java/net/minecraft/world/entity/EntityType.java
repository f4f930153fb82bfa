// Stand-in for Minecraft's EntityType: an id and the dimensions of the entities of that type.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = new EntityType<>("minecraft:player", 0.6F, 1.8F, 1.62F);
    public static final EntityType<Entity> ZOMBIE = new EntityType<>("minecraft:zombie", 0.6F, 1.95F, 1.74F);
    public static final EntityType<Entity> SKELETON = new EntityType<>("minecraft:skeleton", 0.6F, 1.99F, 1.74F);
    public static final EntityType<Entity> WITHER_SKELETON = new EntityType<>("minecraft:wither_skeleton", 0.7F, 2.4F, 2.1F);
    public static final EntityType<Entity> PIG = new EntityType<>("minecraft:pig", 0.9F, 0.9F, 0.765F);

    public final float width, height, eyeHeight;

    /**
     * Registers itself on construction; in Minecraft, types are built through EntityType.Builder
     * and registered separately.
     */
    public EntityType(String id, float width, float height, float eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        BuiltInRegistries.f_256780_.register(new ResourceLocation(id), this);
    }

    /** getKey */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }
}
