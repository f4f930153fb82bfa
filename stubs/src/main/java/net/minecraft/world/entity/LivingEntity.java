// Stand-in for Minecraft's LivingEntity: health, head and body rotation, held items, fall flying.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float f_20885_, f_20886_, f_20883_, f_20884_;
    /**
     * Starts at 20 for every entity in this stub, whereas Minecraft keeps health in synced entity
     * data and starts it at the entity's max health.
     */
    public float health = 20.0F;
    public boolean fallFlying;
    private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        f_20886_ = f_20885_;
        f_20884_ = f_20883_;
    }

    /** setYHeadRot */
    public void m_5616_(float yaw) { f_20885_ = yaw; }
    /** setYBodyRot */
    public void m_5618_(float yaw) { f_20883_ = yaw; }
    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }
    public boolean m_21255_() { return fallFlying; }
    public ItemStack m_21205_() { return mainHand; }
    public ItemStack m_21206_() { return offHand; }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    /** canAttack */
    public boolean m_21040_(LivingEntity target, TargetingConditions conditions) {
        return conditions.m_26885_(this, target);
    }
}
