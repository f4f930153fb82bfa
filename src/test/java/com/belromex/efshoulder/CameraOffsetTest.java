/*
 * Checks where the shoulder offset puts Epic Fight's camera, in one game started for the whole
 * class: at yaw 0 and 90, while the left binding eases the offset, against a wall, with a
 * cinematic mod that is not loaded, and in camera modes the offset must not touch. camera() reads
 * the camera position after a frame, and assertAt compares each axis within 1e-4. Tests share the
 * level and config, so each puts back the blocks and modes it changed.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.codex.gtaliketeleport.TeleportTransitionController;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.config.ClientConfig;

/** Job 8: the shoulder camera. */
class CameraOffsetTest {
    @BeforeAll
    static void start() {
        Game.start();
        Game.ticks(1);
    }

    private static Vec3 camera() {
        return Game.mc.f_91063_.m_109153_().m_90583_();
    }

    private static void assertAt(double x, double y, double z, Vec3 at) {
        assertEquals(x, at.f_82479_, 1e-4, "x of " + at);
        assertEquals(y, at.f_82480_, 1e-4, "y of " + at);
        assertEquals(z, at.f_82481_, 1e-4, "z of " + at);
    }

    @Test
    void movesEpicFightsCameraByTheEasedOffsetAlongItsAxesAndStopsAtWalls() throws Exception {
        // Epic Fight puts the camera 3 blocks behind the eye (0, 1.62, 0); the offset is x left, y up, z back.
        Game.frames(1);
        // Against Epic Fight's (0, 1.62, -3) the shift is (-0.975, +0.15, +0.225), about 1.01
        // long.
        assertAt(-0.975, 1.77, -2.775, camera());
        EpicFightCameraAPI.getInstance().setCameraRotation(90.0F, 0.0F);
        Game.frames(1);
        // At yaw 90 the shift turns with the camera, mapping (x, z) to (-z, x), so (-0.975,
        // -2.775) becomes (2.775, -0.975).
        assertAt(2.775, 1.77, -0.975, camera());

        // Four ticks on the left binding move the x offset from -0.975 to -0.875, 0.025 a tick,
        // which at yaw 90 shows on the world z axis.
        Game.key("left").m_7249_(true);
        Game.ticks(4);
        Game.key("left").m_7249_(false);
        // A 30 ms sleep before a single frame lets the easing show only part of that 0.1 move; the
        // 40 frames 20 ms apart below finish it.
        Thread.sleep(30);
        Game.frames(1);
        double z = camera().f_82481_;
        assertTrue(z > -0.975 && z < -0.875, "eased part way: " + z);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            Game.frames(1);
        }
        assertAt(2.775, 1.77, -0.875, camera());

        // Blocks at x 2 for z -3..3 and y 0..2 stand between the eye and the shoulder point at x
        // 2.775, so the camera must stop short of them.
        for (int y = 0; y < 3; y++) {
            for (int x = -3; x <= 3; x++) Game.mc.f_91073_.solid.add(new BlockPos(2, y, x));
        }
        Game.ticks(1);
        Game.frames(1);
        Vec3 pulled = camera();
        assertTrue(pulled.f_82479_ > 0.5 && pulled.f_82479_ < 2.0, "in front of the wall: " + pulled);
        // -0.875 / 2.775 is about -0.315; keeping that z/x ratio shows the camera slid back along
        // the line from the eye at x = z = 0 rather than sideways.
        assertEquals(-0.875 / 2.775, pulled.f_82481_ / pulled.f_82479_, 0.02, "on the line from the eye to the shoulder");
        // Removing every block with y >= 0 clears the wall for the other tests in this shared
        // game.
        Game.mc.f_91073_.solid.removeIf(p -> p.y() >= 0);
    }

    @Test
    void aCinematicModThatIsNotLoadedIsNeverAsked() {
        // Game.start was given no optional mods here, so a frame played at (5, 3, 5) must leave
        // the camera more than 1 block from that point.
        TeleportTransitionController.play(new TeleportTransitionController.CameraFrame(new Vec3(5, 3, 5), 45.0F, 10.0F));
        Game.frames(1);
        TeleportTransitionController.play(null);
        assertTrue(camera().m_82554_(new Vec3(5, 3, 5)) > 1.0, "moved by an absent mod: " + camera());
        assertTrue(Game.log().contains("armed: grandTeleport=absent"));
    }

    @Test
    void leavesFirstPersonAndNonTpsCamerasAlone() {
        Game.mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        Game.frames(1);
        // In first person the camera sits at the eye itself, with no offset added.
        assertAt(0, 1.62, 0, camera());
        Game.mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        // With cameraMode NEVER the camera lies 4 blocks back along its own look from the eye, not
        // at the shoulder; ALWAYS is set back afterwards for the other tests.
        ClientConfig.cameraMode = ClientConfig.TPSType.NEVER;
        Game.frames(1);
        Camera camera = Game.mc.f_91063_.m_109153_();
        assertAt(0, 1.62, 0, camera.m_90583_().m_82549_(new Vec3(camera.m_253058_()).m_82490_(4.0)));
        ClientConfig.cameraMode = ClientConfig.TPSType.ALWAYS;
    }
}
