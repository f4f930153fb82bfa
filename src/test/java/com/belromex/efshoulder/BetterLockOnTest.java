/*
 * Checks lock-on with Better Lock On loaded: a zombie 29 blocks out is still locked, and the joint
 * index that mod reads is set from the target's BetterLockOnJoints list. press() faces the player
 * at yaw 0, clicks Epic Fight's lock-on key and runs one tick, so each press toggles the lock and
 * a second press releases it.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.shelmarow.betterlockon.client.control.BLOCameraSetting;

import org.junit.jupiter.api.Test;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.input.EpicFightKeyMappings;

/** Job 12: with Better Lock On, its select distance is the range and the listed joint nearest the player is published. */
class BetterLockOnTest {
    private static void press() {
        Game.mc.f_91074_.m_146922_(0.0F);
        EpicFightKeyMappings.LOCK_ON.click();
        Game.ticks(1);
    }

    @Test
    void locksBeyondEpicFightsRangeAndAimsAtTheNearestListedJoint() {
        Game.start("betterlockon");
        Mob far = Game.spawn(EntityType.ZOMBIE, -1.0, 29);
        far.savedData.m_128359_("BetterLockOnJoints", "Head, bogus, Chest");
        Game.ticks(1);
        Game.frames(1);
        // Presetting the index to 7 proves the press writes it; the expected 2 is Chest's place in
        // "Head, bogus, Chest", counted from 0 with the bogus entry included.
        BLOCameraSetting.lockonJointIndex = 7;
        press();
        assertEquals(far, EpicFightCameraAPI.getInstance().getFocusingEntity());
        assertEquals(2, BLOCameraSetting.lockonJointIndex);
        assertTrue(Game.log().contains("betterLockOn=FOUND (its select distance and joint choice are used)"));

        // This press releases the lock on far, so the next press picks again, and the skeleton 6
        // blocks out is the one chosen.
        press();
        far.savedData.m_128359_("BetterLockOnJoints", "Root, Head");
        Mob near = Game.spawn(EntityType.SKELETON, -1.0, 6);
        press();
        assertEquals(near, EpicFightCameraAPI.getInstance().getFocusingEntity());
        assertEquals(0, BLOCameraSetting.lockonJointIndex, "a target without the list gets index 0");
    }
}
