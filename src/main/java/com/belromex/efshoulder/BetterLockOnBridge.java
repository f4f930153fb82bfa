/*
 * Keeps every direct use of BetterLockOn's config, camera setting and armature helper in one
 * class, so callers can read its target select reach and choose which lock-on joint of a target to
 * aim at. For the joint choice, it reads the joint name list from the target's saved data and
 * resolves each name against the target's EpicFight armature. It keeps the joint whose world
 * position is nearest the local player and hands that index to BetterLockOn's camera.
 */
package com.belromex.efshoulder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.shelmarow.betterlockon.client.control.BLOCameraSetting;
import net.shelmarow.betterlockon.config.LockOnConfig;
import net.shelmarow.betterlockon.util.ArmatureUtil;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Direct uses of BetterLockOn types: its lock-on reach and the lock-on joint nearest the player. */
final class BetterLockOnBridge {
    private BetterLockOnBridge() {}

    /** BetterLockOn's configured maximum target select distance. */
    static double selectDistance() {
        return LockOnConfig.MAX_TARGET_SELECT_DISTANCE.get();
    }

    /**
     * Picks the joint of {@code locked} listed in its BetterLockOn joint tag that is nearest the player,
     * publishes it to BetterLockOn's camera and returns its index (0 when there is none).
     */
    static int applyJoint(LivingEntity locked) {
        int best = 0;
        // Serializing the entity gives its full saved data, where the joint list is looked up; a
        // target without that entry keeps index 0.
        CompoundTag patchNbt = locked.serializeNBT();
        if (patchNbt.m_128441_("BetterLockOnJoints")) {
            List<String> names = LockOnConfig.parseList(patchNbt.m_128461_("BetterLockOnJoints"));
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(locked, LivingEntityPatch.class);
            Minecraft mc = Minecraft.m_91087_();
            if (patch != null && mc.f_91074_ != null) {
                double nearest = Double.MAX_VALUE;
                // Counts positions in the parsed list, so the result indexes the configured names
                // rather than only the resolved joints: for names head, spine, bogus with spine
                // nearest, 1 is returned.
                int index = 0;
                for (String jointName : names) {
                    Joint joint = patch.getArmature().searchJointByName(jointName);
                    // Names the armature does not know, and joints with a negative id, are skipped
                    // but still advance the index below.
                    if (joint != null && joint.getId() >= 0) {
                        Vec3 pos = ArmatureUtil.getJointWorldPosition(patch, joint, Vec3.f_82478_);
                        double dist = mc.f_91074_.m_20182_().m_82554_(pos);
                        if (dist < nearest) {
                            nearest = dist;
                            best = index;
                        }
                    }
                    index++;
                }
            }
        }
        // Set even when nothing matched, so an index left from an earlier target is always
        // replaced, with 0 as the fallback.
        BLOCameraSetting.setLockonJointIndex(best);
        return best;
    }
}
