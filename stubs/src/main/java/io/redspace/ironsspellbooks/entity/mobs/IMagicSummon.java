// Stand-in for Iron's Spellbooks' IMagicSummon: a summoned creature and who summoned it.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

public interface IMagicSummon {
    Entity getSummoner();
}
