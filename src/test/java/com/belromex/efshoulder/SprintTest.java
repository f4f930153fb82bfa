/*
 * Turns coupling on with the mod's toggle and holds the sprint key for every test. Each check sets
 * the player's forward and sideways impulses, runs one tick and reads whether the player sprints.
 * The log lines checked come from the mod.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.client.input.EpicFightKeyMappings;

/** Job 15: while coupled in Epic Fight's third-person camera and not locked on, sprint only forward. */
class SprintTest {
    private static LocalPlayer player;

    @BeforeAll
    static void start() {
        Game.start();
        player = Game.mc.f_91074_;
        Game.key("coupling").click();
        Game.ticks(1);
        Game.mc.f_91066_.f_92091_.m_7249_(true);
    }

    private static boolean sprintsWith(float forward, float strafe) {
        player.f_108618_.f_108567_ = forward;
        player.f_108618_.f_108566_ = strafe;
        Game.ticks(1);
        return player.m_20142_();
    }

    @Test
    void sprintStartsOnlyWithEnoughForwardImpulseAndStopsWithoutForwardInput() {
        assertFalse(sprintsWith(0.0F, 1.0F), "sideways");
        assertFalse(sprintsWith(0.5F, 0.0F), "forward below 0.8");
        player.underWater = true;
        // Under water, forward 0.5 is enough.
        assertTrue(sprintsWith(0.5F, 0.0F), "any forward under water");
        player.underWater = false;
        assertTrue(sprintsWith(1.0F, 0.0F));
        assertFalse(sprintsWith(0.0F, 1.0F), "dropped on a sideways input");
        assertTrue(Game.log().contains("[efshoulder][sprint] coupled + TPS + not locked on: sprint dropped (forward=0.0, strafe=1.0)"));

        // Forcing sprint on and calling aiStep directly, with the sideways input still set, checks
        // the drop at the start of aiStep.
        player.m_6858_(true);
        player.m_8107_();
        assertFalse(player.m_20142_(), "dropped at the head of aiStep");
        assertTrue(Game.log().contains("sprint still on just before moving (forward=0.0, strafe=1.0, sprintKeyDown=true) -> dropped"));

        player.swimming = true;
        assertTrue(sprintsWith(1.0F, 0.0F));
        assertTrue(sprintsWith(0.0F, 1.0F), "swimming keeps its sprint");
        player.swimming = false;
        // Zero input ends the sprint, so the next test starts without one.
        sprintsWith(0.0F, 0.0F);
    }

    @Test
    void lockedOnOrUncoupledSprintIsLeftAlone() {
        Game.spawn(EntityType.ZOMBIE, 0.0, 6);
        Game.frames(1);
        EpicFightKeyMappings.LOCK_ON.click();
        // While locked on, sideways sprint is kept.
        assertTrue(sprintsWith(0.0F, 1.0F), "locked on");
        EpicFightKeyMappings.LOCK_ON.click();
        sprintsWith(0.0F, 0.0F);
        Game.key("coupling").click();
        Game.ticks(1);
        assertTrue(sprintsWith(0.0F, 1.0F), "uncoupled");
        // Toggling back restores coupling for any later test.
        Game.key("coupling").click();
        sprintsWith(0.0F, 0.0F);
    }
}
