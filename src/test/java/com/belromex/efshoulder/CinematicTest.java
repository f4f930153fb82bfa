/*
 * Checks how the camera passes between three cinematic mods when all are loaded: Grand Teleport
 * wins over Boreal while both play, Boreal's pose applies once the teleport stops, a Block
 * Factory's Bosses camera that flips over is folded upright, and after release the shoulder offset
 * fades back in over time. One game is started for the class, and each test ends the plays it
 * started with play(null) so later frames are not overridden.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gang.lightpollution.boreal.client.cinematic.BorealCameraPose;
import com.gang.lightpollution.boreal.client.cinematic.BorealDirector;

import dev.codex.gtaliketeleport.TeleportTransitionController;
import dev.codex.gtaliketeleport.TeleportTransitionController.CameraFrame;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.unusual.block_factorys_bosses.client.CinematicCamera;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

/** Job 9: the cinematic hand-over to Grand Teleport, Boreal and Block Factory's Bosses. */
class CinematicTest {

    @BeforeAll
    static void start() {
        Game.start("gtalike_teleport", "irons_spellbooks_light_pollution", "block_factorys_bosses");
        Game.ticks(1);
        Game.frames(1);
    }

    private static Camera camera() {
        return Game.mc.f_91063_.m_109153_();
    }

    @Test
    void eachLoadedDirectorOwnsTheCameraInTurnAndTheOffsetFadesBackIn() throws Exception {
        TeleportTransitionController.play(new CameraFrame(new Vec3(5, 3, 5), 45.0F, 10.0F));
        BorealDirector.play(new BorealCameraPose(new Vec3(-4, 6, 2), 30.0F, 20.0F));
        Game.frames(1);
        // With a teleport frame and a Boreal pose both active, the teleport frame sets the
        // position and the 45 angle.
        assertEquals(new Vec3(5, 3, 5), camera().m_90583_());
        assertEquals(45.0F, camera().m_90590_());

        TeleportTransitionController.play(null);
        Game.frames(1);
        // Ending the teleport play leaves Boreal, so its position and its 20 angle show.
        assertEquals(new Vec3(-4, 6, 2), camera().m_90583_());
        assertEquals(20.0F, camera().m_90589_());

        BorealDirector.play(null);
        ((CinematicCamera) camera()).cinematic = true;
        // With cinematic set, the angles 10 and 120 pass the vertical; folding gives 180 - 120 =
        // 60 and 10 + 180 = 190, as asserted next.
        EpicFightCameraAPI.getInstance().setCameraRotation(10.0F, 120.0F);
        Game.frames(1);
        assertEquals(60.0F, camera().m_90589_(), 1e-4);
        assertEquals(190.0F, camera().m_90590_(), 1e-4);

        ((CinematicCamera) camera()).cinematic = false;
        EpicFightCameraAPI.getInstance().setCameraRotation(0.0F, 0.0F);
        // Right after release the fade starts from zero, so the camera is still close to Epic
        // Fight's own place.
        Game.frames(1);
        Vec3 epicFight = new Vec3(0, 1.62, -3);
        // A frame counts at most 0.1 s of the 0.5 s fade, so at most a smoothstep of 0.2 (0.104) of the 1.01 offset shows.
        assertTrue(camera().m_90583_().m_82554_(epicFight) < 0.11, "offset faded out right after release: " + camera().m_90583_());
        // 30 frames 25 ms apart cover 750 ms, past the 0.5 s fade, so the full offset shows at
        // (-0.975, 1.77, -2.775).
        for (int i = 0; i < 30; i++) {
            Thread.sleep(25);
            Game.frames(1);
        }
        assertTrue(camera().m_90583_().m_82554_(new Vec3(-0.975, 1.77, -2.775)) < 1e-4, "offset faded back in: " + camera().m_90583_());

        // The log must name all three mods as found, each hand-over, the one-frame episodes, a
        // pitch range of 120 and one frame corrected to upright.
        String log = Game.log();
        assertTrue(log.contains("armed: grandTeleport=FOUND boreal=FOUND blockFactorysBosses=FOUND"));
        assertTrue(log.contains("Grand Teleport controls the camera"));
        assertTrue(log.contains("Grand Teleport episode: frames=1"));
        assertTrue(log.contains("Boreal (Light Pollution) controls the camera"));
        assertTrue(log.contains("flipped camera folded upright"));
        assertTrue(log.contains("Block Factory's Bosses episode: frames=1 pitch=[120.0, 120.0] maxAbsRoll=0.0 framesCorrectedToUpright=1"));
        assertTrue(log.contains("Block Factory's Bosses released the camera -> efshoulder offset fading back in"));
    }

    @Test
    void aBorealPoseAtTheCameraPositionStillTurnsTheCamera() {
        // The pose sits at (0, 1.62, -3), where the camera already is without the offset, so only
        // its angles 30 and 20 can show, and they must still apply.
        BorealDirector.play(new BorealCameraPose(new Vec3(0, 1.62, -3), 30.0F, 20.0F));
        Game.frames(1);
        BorealDirector.play(null);
        assertEquals(30.0F, camera().m_90590_());
        assertEquals(20.0F, camera().m_90589_());
    }

    @Test
    void grandTeleportKeepsTheLiveAnglesAndFollowsWhileRotationIsPreserved() {
        // With preserveRotation the camera goes half way from here toward the frame, to (2.5,
        // 2.31, 1), keeps its own angles and stores that point as rememberedPosition.
        Vec3 current = new Vec3(0, 1.62, -3);
        TeleportTransitionController.preserveRotation = true;
        TeleportTransitionController.play(new CameraFrame(new Vec3(5, 3, 5), 45.0F, 10.0F));
        Game.frames(1);
        Vec3 halfWay = current.m_82549_(new Vec3(5, 3, 5).m_82546_(current).m_82490_(0.5));
        assertTrue(camera().m_90583_().m_82554_(halfWay) < 1e-6, "followed: " + camera().m_90583_());
        assertNotEquals(45.0F, camera().m_90590_());
        assertTrue(halfWay.m_82554_(TeleportTransitionController.rememberedPosition) < 1e-6);

        // With afterLeawind set and nothing remembered, the frame's position is taken whole and
        // nothing is stored.
        TeleportTransitionController.afterLeawind = true;
        TeleportTransitionController.rememberedPosition = null;
        TeleportTransitionController.play(new CameraFrame(new Vec3(-5, 3, 5), 45.0F, 10.0F));
        Game.frames(1);
        assertEquals(new Vec3(-5, 3, 5), camera().m_90583_());
        assertEquals(null, TeleportTransitionController.rememberedPosition);
        TeleportTransitionController.play(null);
        // Both static flags are cleared so the other tests see the teleport's default behaviour.
        TeleportTransitionController.preserveRotation = TeleportTransitionController.afterLeawind = false;
    }
}
