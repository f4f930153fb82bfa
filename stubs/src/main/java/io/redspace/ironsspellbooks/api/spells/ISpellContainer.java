// Stand-in for Iron's Spellbooks' ISpellContainer: whether an item stack holds spells.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    /** The stack's data carries a spell list. */
    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && stack.m_41784_().m_128441_("ISB_Spells");
    }
}
