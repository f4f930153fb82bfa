// Stand-in for Minecraft's BuiltInRegistries: the entity type and item registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /** ENTITY_TYPE */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>();
    /** ITEM */
    public static final Registry<Item> f_257033_ = new Registry<>();

    private BuiltInRegistries() {}
}
