// Stand-in for Minecraft's Item: a registered item kind.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Item {
    public static final Item AIR = new Item("minecraft:air");

    public Item(String id) {
        BuiltInRegistries.f_257033_.register(new ResourceLocation(id), this);
    }
}
