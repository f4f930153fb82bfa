/*
 * Chooses the living entity an execution starts on. pick always asks Combat Evolution's
 * ExecutionHandler for its own look-direction choice first. When OffsetConfig.executionPreferAimed
 * is on, it prefers the player's aimed target if that target is staggered and reachable, then the
 * nearest staggered entity along the look ray, and otherwise falls back to the original. An entity
 * counts as staggered when its current Epic Fight animation passes
 * ExecutionHandler.isTargetGuardBreak. Debug logging keeps separate last-choice state per side, so
 * server and client lines do not suppress each other.
 */
package com.belromex.efshoulder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.shelmarow.combat_evolution.ai.iml.CustomExecuteEntity;
import net.shelmarow.combat_evolution.execution.ExecutionHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Which entity an execution begins on.
 *
 * <p>Instead of Combat Evolution's look-direction pick, the aimed target (lock-on /
 * crosshair) is taken when it is staggered and reachable; otherwise the nearest staggered
 * living entity along the look direction is searched for, falling back to Combat
 * Evolution's own pick.
 *
 * <p>Gated by {@link OffsetConfig#executionPreferAimed}.
 */
public final class ExecutionTargeting {

    private static final Logger LOGGER = LogManager.getLogger("efshoulder");

    /** Last choice logged, kept per side. */
    private static int lastServerTarget = Integer.MIN_VALUE;
    /**
     * Client-side counterparts of the server fields above; only log updates them.
     */
    private static int lastClientTarget = Integer.MIN_VALUE;
    private static String lastServerVia = "";
    private static String lastClientVia = "";
    /** Logged once — a persistent failure would otherwise drown the log. */
    private static boolean failedLogged;

    private ExecutionTargeting() {
    }

    /**
     * The entity an execution should begin on — see the class doc. Equals Combat
     * Evolution's own pick when the feature is off or nothing better is found.
     *
     * @param maxDistance the same reach Combat Evolution itself measures against
     */
    public static LivingEntity pick(Player player, double maxDistance) {
        // The side is read first so every log line, including the fallback, is credited to server
        // or client.
        boolean server = !player.m_9236_().m_5776_();
        // Combat Evolution's own pick, which is also the fallback.
        LivingEntity original = ExecutionHandler.getEntityLookedAt(player, maxDistance);
        // With the feature off, the original is returned without logging.
        if (!OffsetConfig.executionPreferAimed) {
            return original;
        }
        try {
            LivingEntity aimed = aimedTarget(player);
            // All three checks must pass. A locked-on target that is not staggered falls through
            // to the ray search even though it is aimed.
            if (aimed != null && isStaggered(aimed) && reachable(player, aimed, maxDistance)) {
                log(server, aimed, original, "aimed target (lock-on / crosshair)");
                return aimed;
            }
            // The aimed target is missing, not staggered or out of reach: look for any
            // staggered living entity along the look direction.
            LivingEntity staggered = staggeredAlongLook(player, maxDistance);
            if (staggered != null) {
                log(server, staggered, original, "staggered entity along the look direction");
                return staggered;
            }
        } catch (Throwable t) {
            // Any failure ends at the original pick. Only the first failure is logged because pick
            // can run over and over.
            if (!failedLogged) {
                failedLogged = true;
                LOGGER.warn("[efshoulder][exec] execution target choice failed ({}); Combat Evolution's own choice is used", t.toString(), t);
            }
        }
        // Reached when neither the aimed nor the ray search returned an entity, or when the search
        // threw.
        log(server, original, original, "Combat Evolution's own choice (nothing staggered found)");
        return original;
    }

    /** The player's aimed target: lock-on first, the crosshair hit on the client. */
    private static LivingEntity aimedTarget(Player player) {
        // The lock-on target comes from the player's PlayerPatch. A null patch means no lock-on,
        // which leads to the crosshair fallback on the client.
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        LivingEntity target = patch == null ? null : patch.getTarget();

        if (target == null && player.m_9236_().m_5776_()) {
            // Client only: fall back to the entity under the Epic Fight crosshair.
            HitResult hit = EpicFightCameraAPI.getInstance().getCrosshairHitResult();
            if (hit instanceof EntityHitResult entityHit) {
                Entity entity = entityHit.m_82443_();
                // A part entity stands for its parent.
                if (entity instanceof PartEntity<?> part) {
                    entity = part.getParent();
                }
                if (entity instanceof LivingEntity living) {
                    target = living;
                }
            }
        }
        // The player itself and targets failing m_6084_ are rejected, so neither lock-on nor
        // crosshair can yield them.
        return target == null || target == player || !target.m_6084_() ? null : target;
    }

    /** Within Combat Evolution's execution range and in line of sight. */
    private static boolean reachable(Player player, LivingEntity target, double maxDistance) {
        // Range is delegated to Combat Evolution with the same maxDistance, so the aimed target is
        // held to that execution reach.
        if (!ExecutionHandler.targetIsInRange(player, target, 0.0, maxDistance, 180.0)) {
            return false;
        }
        Vec3 eyes = player.m_146892_();
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eyes, target.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Squared distances are compared. A block hit 5 blocks away (25) behind a target whose
        // eyes are 4 blocks away (16) still counts as visible, while a block at 3 blocks (9)
        // blocks it.
        return block.m_6662_() == HitResult.Type.MISS || eyes.m_82557_(block.m_82450_()) >= eyes.m_82557_(target.m_146892_());
    }

    private static boolean isStaggered(LivingEntity entity) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null) {
            return false;
        }
        // The animation player returned for null is checked; if there is none, the entity is not
        // staggered.
        AnimationPlayer animation = patch.getAnimator().getPlayerFor(null);
        return animation != null && ExecutionHandler.isTargetGuardBreak(animation.getRealAnimation(), patch);
    }

    /**
     * The nearest staggered living entity whose widened hitbox the look ray hits (or
     * which contains the eye) and which is in line of sight. CustomExecuteEntity
     * targets are skipped.
     */
    private static LivingEntity staggeredAlongLook(Player player, double maxDistance) {
        // The look ray runs maxDistance blocks from the eyes along the look vector. Its bounding
        // box, grown by 1 on every side, bounds the entity query.
        Vec3 eyes = player.m_20299_(1.0F);
        Vec3 end = eyes.m_82549_(player.m_20252_(1.0F).m_82490_(maxDistance));
        AABB box = new AABB(eyes, end).m_82400_(1.0);
        // Candidates are compared by squared distance, and the start value of maxDistance squared
        // rejects hits beyond reach. With maxDistance 3, a hit 2.5 blocks away (6.25) is kept.
        double nearest = maxDistance * maxDistance;
        LivingEntity best = null;
        for (Entity entity : player.m_9236_().m_45933_(player, box)) {
            // Part entities are judged through their owner but hit-tested with their own box
            // below, so a ray through any part selects the owner.
            Entity owner = entity instanceof PartEntity<?> part ? part.getParent() : entity;
            // Skips the player, owners failing m_6084_ or passing m_20147_, and owners the player
            // cannot target under TargetingConditions.f_26872_.
            if (!(owner instanceof LivingEntity living) || living == player || !living.m_6084_() || living.m_20147_() || !player.m_21040_(living, TargetingConditions.f_26872_)) {
                continue;
            }
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(living, LivingEntityPatch.class);
            // Entities whose patch is a CustomExecuteEntity are left out of this search.
            if (patch instanceof CustomExecuteEntity || !isStaggered(living)) {
                continue;
            }
            // The hitbox is grown by the entity's m_6143_ value plus 1, so a ray passing slightly
            // beside the body still selects it.
            AABB hitbox = entity.m_20191_().m_82400_(entity.m_6143_() + 1.0);
            Optional<Vec3> hit = hitbox.m_82371_(eyes, end);
            boolean inside = hitbox.m_82390_(eyes);
            if (!inside && hit.isEmpty()) {
                continue;
            }
            // An eye inside the widened box counts as distance 0, which no outside hit can beat.
            // Among several such entities, the last one passing line of sight is kept.
            double distance = inside ? 0.0 : eyes.m_82557_(hit.get());
            if ((distance < nearest || inside) && lineOfSight(player, eyes, living)) {
                nearest = distance;
                best = living;
            }
        }
        return best;
    }

    /** Block ray test from the given point to the target's eyes. */
    private static boolean lineOfSight(Player player, Vec3 eyes, LivingEntity target) {
        Vec3 targetEyes = target.m_146892_();
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eyes, targetEyes, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Same rule as in reachable: a block hit no nearer than the target's eyes does not block.
        return block.m_6662_() == HitResult.Type.MISS || eyes.m_82557_(block.m_82450_()) >= eyes.m_82557_(targetEyes);
    }

    /** Logs on change only. */
    private static void log(boolean server, LivingEntity picked, LivingEntity original, String via) {
        // Nothing is compared or stored while debugExecution is off, so switching it on later logs
        // the next choice on each side.
        if (!OffsetConfig.debugExecution) {
            return;
        }
        int id = picked == null ? -1 : picked.m_19879_();
        // A change of either the picked id or the route counts, so the same entity reached by a
        // new route is logged again. A null pick is stored as id -1.
        boolean changed = server ? (id != lastServerTarget || !via.equals(lastServerVia)) : (id != lastClientTarget || !via.equals(lastClientVia));
        if (!changed) {
            return;
        }
        if (server) {
            lastServerTarget = id;
            lastServerVia = via;
        } else {
            lastClientTarget = id;
            lastClientVia = via;
        }
        // The picked and original entities are compared by identity: "same" is printed only when
        // pick returned Combat Evolution's own object.
        LOGGER.info("[efshoulder][exec] {} execution target -> {} via {}"
                        + " | Combat Evolution's look-direction pick: {}",
                server ? "server" : "client",
                describe(picked), via,
                picked == original ? "same" : describe(original));
    }

    private static String describe(LivingEntity entity) {
        if (entity == null) {
            return "none";
        }
        boolean staggered;
        // The staggered check is guarded so describing never throws out of logging; a failure
        // simply reads as not staggered.
        try {
            staggered = isStaggered(entity);
        } catch (Throwable t) {
            staggered = false;
        }
        // Gives the registry key of the entity type, then "#", the entity id, and the staggered
        // mark.
        return BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()) + "#" + entity.m_19879_() + (staggered ? "(staggered)" : "(not staggered)");
    }
}
