// Stand-in for Combat Evolution's ExecutionHandler: its look pick, its range test, the stagger test and executions.
package net.shelmarow.combat_evolution.execution;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class ExecutionHandler {
    /** How far an execution reaches. */
    public static final double EXECUTION_DISTANCE = 4.0;
    /** The last entity an execution started on. */
    public static LivingEntity lastExecuted;

    private ExecutionHandler() {}

    /** Its own pick: the nearest living entity whose box the look ray from the eyes meets within reach. */
    public static LivingEntity getEntityLookedAt(Player player, double maxDistance) {
        Vec3 eyes = player.m_20299_(1.0F);
        Vec3 end = eyes.m_82549_(player.m_20252_(1.0F).m_82490_(maxDistance));
        LivingEntity best = null;
        double nearest = Double.MAX_VALUE;
        for (Entity e : player.m_9236_().m_45933_(player, new AABB(eyes, end).m_82400_(1.0))) {
            if (!(e instanceof LivingEntity living) || !living.m_6084_()) continue;
            Optional<Vec3> hit = e.m_20191_().m_82400_(e.m_6143_()).m_82371_(eyes, end);
            if (hit.isPresent() && eyes.m_82557_(hit.get()) < nearest) {
                nearest = eyes.m_82557_(hit.get());
                best = living;
            }
        }
        return best;
    }

    /** Between the distances, and within half the angle (degrees) of the player's horizontal facing. */
    public static boolean targetIsInRange(Player player, LivingEntity target, double minDistance, double maxDistance, double angle) {
        Vec3 to = target.m_20182_().m_82546_(player.m_20182_());
        double distance = to.m_82553_();
        if (distance < minDistance || distance > maxDistance) return false;
        double toYaw = Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
        double diff = Math.abs(((toYaw - player.m_146908_()) % 360.0 + 540.0) % 360.0 - 180.0);
        return diff <= angle / 2.0;
    }

    /** The animation is a guard break that leaves the entity open to an execution. */
    public static boolean isTargetGuardBreak(StaticAnimation animation, LivingEntityPatch<?> patch) {
        return animation == StaticAnimation.BIPED_COMMON_NEUTRALIZED;
    }

    /** Server side: executes the entity the player looks at when it is staggered. */
    public static boolean tryExecute(Player player) {
        return execute(getEntityLookedAt(player, EXECUTION_DISTANCE));
    }

    /** Starts an execution on a staggered target. */
    public static boolean execute(LivingEntity target) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch == null || !isTargetGuardBreak(patch.getAnimator().getPlayerFor(null).getRealAnimation(), patch)) return false;
        lastExecuted = target;
        return true;
    }
}
