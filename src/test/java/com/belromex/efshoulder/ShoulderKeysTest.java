package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.input.EpicFightKeyMappings;
import yesman.epicfight.config.ClientConfig;

/** Jobs 3 to 7: the offset keys, swap and reset, the coupling toggle, Epic Fight's pinned camera and coupling upkeep. */
class ShoulderKeysTest {
    @BeforeAll
    static void start() {
        Game.start();
        Game.frames(1);
    }

    private static String lastMessage() {
        // Throws IndexOutOfBoundsException if nothing has been shown on the action bar yet.
        var bar = Game.mc.f_91074_.actionBar;
        return bar.get(bar.size() - 1);
    }

    private static void hold(String key, int ticks) {
        KeyMapping k = Game.key(key);
        k.m_7249_(true);
        Game.ticks(ticks);
        k.m_7249_(false);
    }

    @Test
    void heldKeysMoveTheTargetsByStepWithinTheLimitsAndSaveAfterTwentyIdleTicks() {
        // Resetting first makes the start the defaults (-0.975, 0.15, 2.775), whatever earlier
        // tests left.
        Game.key("reset").click();
        Game.ticks(1);
        KeyMapping up = Game.key("up");
        up.m_7249_(true);
        // With up held during four ticks of left, x goes from -0.975 to -0.875 and y from 0.15 to
        // 0.25: 0.025 per tick on each axis.
        hold("left", 4);
        up.m_7249_(false);
        assertEquals(-0.875, CameraOffsetHandler.targetX, 1e-9);
        assertEquals(0.25, CameraOffsetHandler.targetY, 1e-9);
        // The message gives each axis to three decimals.
        assertEquals("Shoulder offset: x=-0.875 y=0.250 z=2.775", lastMessage());

        // While a screen is open, thirty ticks of right leave x unchanged, and the pending save
        // does not happen.
        Game.mc.f_91080_ = new Screen();
        hold("right", 30);
        assertEquals(-0.875, CameraOffsetHandler.targetX, 1e-9);
        assertFalse(Game.read(Game.config()).contains("offsetX = -0.87"), "saved while a screen was open");
        Game.mc.f_91080_ = null;
        Game.ticks(20);
        // Only after the screen closes do the idle ticks lead to a save: twenty ticks give none
        // and the twenty-first writes it.
        assertFalse(Game.read(Game.config()).contains("offsetX = -0.87"), "saved before 20 idle ticks");
        Game.ticks(1);
        assertTrue(Game.read(Game.config()).contains("offsetX = -0.87"));

        // From 2.775, two hundred ticks of zoom_in is far more than needed, so z ends clamped at
        // its 0.5 limit.
        hold("zoom_in", 200);
        assertEquals(0.5, CameraOffsetHandler.targetZ, 1e-9);
    }

    @Test
    void swapMirrorsXPerPressAndResetReturnsToTheDefaults() {
        // Moving x away from the defaults first makes the mirrored value differ from any reset.
        hold("left", 2);
        double x = CameraOffsetHandler.targetX;
        Game.key("swap").click();
        Game.ticks(1);
        assertEquals(-x, CameraOffsetHandler.targetX, 1e-9);
        // Two clicks queued before one tick both count, so x flips twice and is back at -x.
        Game.key("swap").click();
        Game.key("swap").click();
        Game.ticks(1);
        assertEquals(-x, CameraOffsetHandler.targetX, 1e-9);
        Game.key("reset").click();
        Game.ticks(1);
        assertEquals(-0.975, CameraOffsetHandler.targetX, 1e-9);
        assertEquals(0.15, CameraOffsetHandler.targetY, 1e-9);
        assertEquals(2.775, CameraOffsetHandler.targetZ, 1e-9);
    }

    @Test
    void couplingToggleIsSavedAtOnceAndFollowedByEpicFight() {
        // Reading the state first lets the test work whichever way it was left. The second toggle
        // at the end restores it.
        boolean before = OffsetConfig.coupled;
        Game.key("coupling").click();
        Game.ticks(1);
        assertEquals(!before, OffsetConfig.coupled);
        // The coupling is written within the same tick, with no idle wait.
        assertTrue(Game.read(Game.config()).contains("coupled = " + !before));
        assertEquals(!before, EpicFightCameraAPI.getInstance().getCouplingState());
        assertTrue(lastMessage().startsWith(before ? "Camera coupling: off" : "Camera coupling: on"));
        Game.key("coupling").click();
        Game.ticks(1);
    }

    @Test
    void epicFightCameraIsPinnedAndItsConfigSavedOnlyOnAChange() throws Exception {
        // One tick is enough for the pinned values to be in place.
        Game.ticks(1);
        assertEquals(6, ClientConfig.cameraZoom);
        assertEquals(0, ClientConfig.cameraHorizontalLocation);
        assertEquals(25, ClientConfig.lockOnRange);
        assertEquals(ClientConfig.CameraPerspectiveToggleMode.SKIP_THIRD_PERSON_FRONT, ClientConfig.cameraPerspectiveToggleMode);
        Path efConfig = Game.dir.resolve("config/epicfight-client.toml");
        assertTrue(Game.read(efConfig).contains("zoom = 6"));
        // With the file deleted, two ticks without a change must not rewrite it.
        Files.delete(efConfig);
        Game.ticks(2);
        assertFalse(Files.exists(efConfig), "saved without a change");
        // Changing pinned options makes the next tick put them back and write the file.
        ClientConfig.cameraZoom = 3;
        ClientConfig.lockOnQuickShift = true;
        Game.ticks(1);
        assertEquals(6, ClientConfig.cameraZoom);
        assertFalse(ClientConfig.lockOnQuickShift);
        assertTrue(Game.read(efConfig).contains("quick_shift = false"));
    }

    @Test
    void couplingFollowsTheToggleAndGoesOffWhenALockOnEnds() {
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        // The mod's toggle wins over Epic Fight's own state within one tick.
        OffsetConfig.coupled = true;
        api.setCouplingState(false);
        Game.ticks(1);
        assertTrue(api.getCouplingState());

        OffsetConfig.coupled = false;
        Game.spawn(EntityType.PIG, 0, 6);
        // The frame places the main camera, whose frustum decides what is in view, before lock-on
        // is pressed.
        Game.frames(1);
        EpicFightKeyMappings.LOCK_ON.click();
        Game.ticks(1);
        assertTrue(api.isLockingOnTarget());
        // While locked on, coupling stays on although the toggle is off. When the lock ends, it
        // follows the toggle and goes off.
        assertTrue(api.getCouplingState(), "left alone while locked on");
        EpicFightKeyMappings.LOCK_ON.click();
        Game.ticks(1);
        assertFalse(api.isLockingOnTarget());
        assertFalse(api.getCouplingState());
    }
}
