/*
 * Checks which mob an execution lands on with Combat Evolution loaded, through its client key
 * handler and its server tryExecute: the staggered enemy under the aim comes first, then a
 * staggered one along the look, and with preferAimedTarget off Combat Evolution's own pick stands.
 * staggered() plays Epic Fight's neutralized animation on a mob's patch. executeByKey clears
 * ExecutionHandler.lastExecuted before calling the key handler, so a value left from an earlier
 * call is never taken as the result.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.shelmarow.combat_evolution.ai.iml.CustomExecuteEntity;
import net.shelmarow.combat_evolution.execution.ExecutionHandler;
import net.shelmarow.combat_evolution.key.CEKeyHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.StaticAnimation;
import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Job 14: executions start on the aimed staggered enemy, then a staggered one along the look, then Combat Evolution's own. */
class ExecutionTest {
    @BeforeAll
    static void start() {
        Game.start("combat_evolution");
        Game.edit("logExecution", "true");
        Game.ticks(1);
        Game.frames(1);
    }

    private static Mob staggered(Mob mob) {
        // Playing BIPED_COMMON_NEUTRALIZED is what makes a mob count as staggered in these tests.
        EpicFightCapabilities.getEntityPatch(mob, LivingEntityPatch.class).getAnimator().playAnimation(StaticAnimation.BIPED_COMMON_NEUTRALIZED);
        return mob;
    }

    private static LivingEntity executeByKey() {
        ExecutionHandler.lastExecuted = null;
        // Gives null when the key handler reports that no execution happened.
        return CEKeyHandler.onKeyInput() ? ExecutionHandler.lastExecuted : null;
    }

    @Test
    void bothEntryPointsPreferTheAimedStaggeredEnemy() {
        // The armed line shows that both the server hook and the key hook were applied at load.
        assertTrue(Game.log().contains("[efshoulder][exec] armed: combatEvolution=FOUND preferAimedTarget=true serverHook=APPLIED keyHook=APPLIED"));
        // The unstaggered zombie at x 0 is nearer on the player's look, while the staggered
        // skeleton at x -1 is on the camera ray, so picking the skeleton shows the aim beats the
        // look.
        Mob inFront = Game.spawn(EntityType.ZOMBIE, 0.0, 2);
        Mob aimed = staggered(Game.spawn(EntityType.SKELETON, -1.0, 3));
        assertEquals(aimed, executeByKey(), "the staggered mob under the crosshair");
        assertTrue(Game.log().contains("client execution target -> minecraft:skeleton#" + aimed.m_19879_()
                + "(staggered) via aimed target (lock-on / crosshair) | Combat Evolution's look-direction pick: minecraft:zombie#"));

        // A separate Level, built with false, with its own player and two mobs, drives the server
        // path; the skeleton at (1.5, 2.5) is off the look and is chosen only as the player
        // patch's target.
        Level server = new Level(false);
        Player serverPlayer = new Player(server);
        server.m_7967_(serverPlayer);
        Mob serverFront = new Mob(EntityType.ZOMBIE, server);
        serverFront.setPos(0.0, 0, 2);
        Mob serverAimed = staggered(new Mob(EntityType.SKELETON, server));
        serverAimed.setPos(1.5, 0, 2.5);
        server.m_7967_(serverFront);
        server.m_7967_(serverAimed);
        EpicFightCapabilities.getEntityPatch(serverPlayer, PlayerPatch.class).setTarget(serverAimed);
        ExecutionHandler.lastExecuted = null;
        assertTrue(ExecutionHandler.tryExecute(serverPlayer));
        assertEquals(serverAimed, ExecutionHandler.lastExecuted);
        assertTrue(Game.log().contains("server execution target -> minecraft:skeleton#" + serverAimed.m_19879_()));

        // With preferAimedTarget off, the handler's pick is the unstaggered zombie in front, so
        // nothing is executed; the option is turned back on afterwards.
        Game.edit("preferAimedTarget", "false");
        assertEquals(null, executeByKey(), "Combat Evolution's own pick is the mob in front, not staggered");
        Game.edit("preferAimedTarget", "true");
        inFront.removed = aimed.removed = true;
    }

    /**
     * A patch marked CustomExecuteEntity, attached to a mob so that it counts as one that runs its
     * own executions.
     */
    static class OwnExecutions extends LivingEntityPatch<Mob> implements CustomExecuteEntity {
        OwnExecutions(Mob mob) {
            super(mob);
        }
    }

    @Test
    void theLookSearchFindsAStaggeredMobBehindAnotherButSkipsCustomExecutions() {
        Mob inFront = Game.spawn(EntityType.ZOMBIE, 0.0, 2);
        // The staggered skeleton at (0.2, 3.5) stands behind the unstaggered zombie at (0, 2) on
        // the look and is still found.
        Mob behind = staggered(Game.spawn(EntityType.SKELETON, 0.2, 3.5));
        assertEquals(behind, executeByKey());

        Mob custom = Game.spawn(EntityType.SKELETON, 0.2, 3.5);
        // A staggered mob on the same spot carrying this patch is skipped, and with no other
        // staggered mob the key executes nothing.
        EpicFightCapabilities.attach(custom, new OwnExecutions(custom));
        staggered(custom);
        behind.removed = true;
        assertEquals(null, executeByKey());
        inFront.removed = custom.removed = true;
    }

    @Test
    void aPartUnderTheCrosshairStandsForItsParent() {
        Mob boss = staggered(Game.spawn(EntityType.WITHER_SKELETON, 2.5, 2));
        // Turning the camera to yaw -30 puts the crosshair point, 10 blocks along the camera's
        // look, at x > 2, away from the player's own look.
        EpicFightCameraAPI.getInstance().setCameraRotation(-30.0F, 0.0F);
        Game.frames(1);
        Camera camera = Game.mc.f_91063_.m_109153_();
        Vec3 underCrosshair = camera.m_90583_().m_82549_(new Vec3(camera.m_253058_()).m_82490_(10));
        // The part has boss as its parent and sits under the crosshair, so aiming at it must
        // execute the boss.
        PartEntity<Mob> tail = new PartEntity<>(boss, EntityType.ZOMBIE);
        tail.setPos(underCrosshair.f_82479_, 0, underCrosshair.f_82481_);
        Game.mc.f_91073_.m_7967_(tail);
        assertTrue(underCrosshair.f_82479_ > 2.0, "off the player's look: " + underCrosshair);
        assertEquals(boss, executeByKey());
        boss.removed = tail.removed = true;
        // The camera rotation is reset for later tests.
        EpicFightCameraAPI.getInstance().setCameraRotation(0.0F, 0.0F);
    }
}
