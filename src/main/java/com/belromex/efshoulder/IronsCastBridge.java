/*
 * Reports, as a short label, which input is currently casting a spell, if any, and tells whether
 * an entity is a magic summon that belongs to the given player or to no one.
 */
package com.belromex.efshoulder;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.player.ClientInputEvents;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import io.redspace.ironsspellbooks.player.ExtendedKeyMapping;
import io.redspace.ironsspellbooks.player.KeyMappings;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side checks against Iron's Spells 'n Spellbooks: what the player is casting with,
 * and whether an entity is the player's own summon.
 */
final class IronsCastBridge {

    private IronsCastBridge() {}

    /**
     * The checks run in a fixed order and the first match wins: casting state, the cast key, each
     * quick-cast mapping, then the use key with a spell container in the main hand before the off
     * hand. Null is returned when none of them holds.
     */
    static String castSource() {
        if (ClientMagicData.isCasting()) return "isCasting";
        if (KeyMappings.SPELLBOOK_CAST_ACTIVE_KEYMAP.m_90857_()) return "castKey";
        // Slots count from 1 in list order, so the third mapping yields quickCast3.
        int slot = 0;
        for (ExtendedKeyMapping key : KeyMappings.QUICK_CAST_MAPPINGS) {
            slot++;
            if (key.m_90857_()) return "quickCast" + slot;
        }
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || !ClientInputEvents.isUseKeyDown()) return null;
        if (ISpellContainer.isSpellContainer(player.m_21205_())) {
            return "useKey+main:" + BuiltInRegistries.f_257033_.m_7981_(player.m_21205_().m_41720_());
        }
        if (ISpellContainer.isSpellContainer(player.m_21206_())) {
            return "useKey+off:" + BuiltInRegistries.f_257033_.m_7981_(player.m_21206_().m_41720_());
        }
        return null;
    }

    /**
     * The owner is compared by reference. A summon with no summoner counts as the player's own,
     * and anything that is not an IMagicSummon never does.
     */
    static boolean isOwnSummon(Entity e, Player player) {
        if (e instanceof IMagicSummon summon) {
            var owner = summon.getSummoner();
            return owner == null || owner == player;
        }
        return false;
    }
}
