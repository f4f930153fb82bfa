// Stand-in for Minecraft's TargetingConditions: whether one living entity may target another.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    /** DEFAULT */
    public static final TargetingConditions f_26872_ = new TargetingConditions();

    /** test: alive, not itself, not a spectator, not invulnerable and not on the attacker's team. */
    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        return attacker != target && target.m_6084_() && !target.m_5833_() && !target.m_20147_()
                && (attacker == null || attacker.m_5647_() == null || attacker.m_5647_() != target.m_5647_());
    }
}
