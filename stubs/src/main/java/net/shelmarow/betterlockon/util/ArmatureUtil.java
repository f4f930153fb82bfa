// Stand-in for Better Lock On's ArmatureUtil: a joint's position in the world.
package net.shelmarow.betterlockon.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class ArmatureUtil {
    private ArmatureUtil() {}

    /** The joint's place on the model, turned with the body, plus the offset, from the entity's feet. */
    public static Vec3 getJointWorldPosition(LivingEntityPatch<?> patch, Joint joint, Vec3 offset) {
        LivingEntity entity = patch.getOriginal();
        double yaw = Math.toRadians(entity.f_20883_);
        Vec3 p = joint.local().m_82549_(offset);
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        return entity.m_20182_().m_82520_(p.f_82479_ * cos - p.f_82481_ * sin, p.f_82480_, p.f_82481_ * cos + p.f_82479_ * sin);
    }
}
