/*
 * Checks how the lock-on key picks a target with the shoulder camera: by crosshair, by look or by
 * Epic Fight's own pick, which mobs are never picked, and that ignored types are neither focused
 * nor locked. One game holds a zombie on the camera's ray and a skeleton on the player's gaze for
 * the whole class. press() toggles the lock, so unlock() presses once before any test that finds a
 * lock left on.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.scores.Team;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.input.EpicFightKeyMappings;

/** Jobs 10 and 11: Epic Fight's lock-on key picks by crosshair or look, and never an ignored type. */
class LockOnTest {
    /**
     * Read for the lock state, the focused entity and the id sent for the target.
     */
    private static EpicFightCameraAPI api;
    /** On the camera's ray (the camera sits right of the player), not on the player's gaze. */
    private static Mob onCameraRay;
    /** On the player's gaze, not on the camera's ray. */
    private static Mob onGaze;

    @BeforeAll
    static void start() {
        Game.start();
        api = EpicFightCameraAPI.getInstance();
        Game.edit("logLockOn", "true");
        onCameraRay = Game.spawn(EntityType.ZOMBIE, -1.0, 8);
        onGaze = Game.spawn(EntityType.SKELETON, 0.0, 12);
        Game.ticks(1);
        Game.frames(1);
    }

    @BeforeEach
    void unlock() {
        if (api.isLockingOnTarget()) press();
    }

    /** Presses the lock-on key with the player looking straight ahead, as a lock-on turns it. */
    private static LivingEntity press() {
        Game.mc.f_91074_.m_146922_(0.0F);
        EpicFightKeyMappings.LOCK_ON.click();
        Game.ticks(1);
        // Gives null when the press released a lock instead of setting one.
        return api.isLockingOnTarget() ? api.getFocusingEntity() : null;
    }

    @Test
    void theLockOnKeyPicksAlongTheCameraRayOrTheGazeAndDefaultLeavesEpicFightsPick() {
        assertTrue(Game.log().contains("[efshoulder][lockon] armed: priority=CROSSHAIR targetMixin=APPLIED"));
        // In CROSSHAIR mode the zombie at x -1 on the camera ray wins and its id is the one sent;
        // the log shows a range of 25 and both class mobs as candidates.
        assertEquals(onCameraRay, press());
        assertEquals(onCameraRay.m_19879_(), api.sentTargetId);
        assertTrue(Game.log().contains("pick mode=CROSSHAIR range=25.0 candidates=2 -> minecraft:zombie"));
        // Each pick is followed by a press that releases it before the mode changes.
        press();

        Game.edit("targetPriority", "\"LOOK\"");
        assertEquals(onGaze, press());
        press();

        Game.edit("targetPriority", "\"DEFAULT\"");
        // Only log text written after this point is searched, so a pick line from earlier cannot
        // count against DEFAULT.
        String before = Game.log();
        assertNotEquals(null, press());
        assertFalse(Game.log().substring(before.length()).contains("pick mode="), "our pick ran under DEFAULT");
        Game.edit("targetPriority", "\"CROSSHAIR\"");
    }

    @Test
    void teammatesFarWalledOffAndUnseenMobsAreNeverPicked() {
        Team team = new Team("party");
        Game.mc.f_91074_.team = team;
        Mob mate = Game.spawn(EntityType.ZOMBIE, -1.0, 5);
        mate.team = team;
        Mob far = Game.spawn(EntityType.ZOMBIE, -1.0, 40);
        Mob walled = Game.spawn(EntityType.PIG, 4.0, 4);
        for (int y = 0; y < 3; y++) Game.mc.f_91073_.solid.add(new BlockPos(2, y, 2));
        Mob behind = Game.spawn(EntityType.ZOMBIE, -1.0, -6);
        onCameraRay.removed = onGaze.removed = true;
        Mob offRay = Game.spawn(EntityType.ZOMBIE, 6.0, 10);

        assertEquals(offRay, press());
        // The last pick line is the one checked, and it must show one candidate chosen as closest
        // to the crosshair.
        String pick = Game.log().lines().filter(l -> l.contains("pick mode=")).reduce((a, b) -> b).orElseThrow();
        assertTrue(pick.contains("candidates=1 -> minecraft:zombie") && pick.contains("via closest to crosshair"), pick);

        // The class mobs come back and the team and blocks go, so later tests see the starting
        // scene.
        for (Mob m : new Mob[]{mate, far, walled, behind, offRay}) m.removed = true;
        onCameraRay.removed = onGaze.removed = false;
        Game.mc.f_91074_.team = null;
        Game.mc.f_91073_.solid.removeIf(p -> p.y() >= 0);
    }

    @Test
    void ignoredTypesAreNeverFocusedOrLocked() {
        // The zombie is ignored by its exact id and the skeleton by the *skeleton* pattern.
        Game.edit("ignoredEntities", "[\"minecraft:zombie\", \"*skeleton*\"]");
        Mob pig = Game.spawn(EntityType.PIG, 3.0, 10);
        Game.ticks(1);
        // One tick lets the focus update, and with the zombie ignored nothing is focused even
        // though it is under the crosshair.
        assertNull(api.getFocusingEntity(), "the zombie under the crosshair is no soft target");
        assertEquals(pig, press());
        press();
        Game.edit("targetPriority", "\"DEFAULT\"");
        // Epic Fight's own DEFAULT pick also skips the ignored zombie, and the log names the entry
        // that matched it.
        assertEquals(pig, press());
        assertTrue(Game.log().contains("not lockable: minecraft:zombie (matches ignoredEntities entry 'minecraft:zombie')"));
        press();
        Game.edit("targetPriority", "\"CROSSHAIR\"");
        // The settings are put back for later tests; the *firebolt* entry matches none of the
        // zombie, skeleton or pig used here.
        Game.edit("ignoredEntities", "[\"*firebolt*\"]");
        pig.removed = true;
    }
}
