// Stand-in for Minecraft's ItemStack: an item with its data tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Item.AIR);
    private final Item item;
    private final CompoundTag tag = new CompoundTag();

    public ItemStack(Item item) {
        this.item = item;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        return tag;
    }
}
