// Stand-in for Minecraft's Player: its aiStep moves it by its motion.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    /** aiStep: moves by the current motion. */
    public void m_8107_() {
        setPos(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
    }
}
