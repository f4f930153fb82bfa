/*
 * Copies Grand Teleport's TeleportTransitionController camera frame onto the Camera and the
 * camera-angles event while a transition runs. CinematicCompat treats a true result as the
 * transition owning the camera; false leaves efshoulder's own offset in charge.
 */
package com.belromex.efshoulder;

import dev.codex.gtaliketeleport.TeleportTransitionController;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;

/**
 * The only reference to {@code gtalike_teleport}'s classes, so a missing dependency
 * does not break this mod with a {@code NoClassDefFoundError}: {@link CinematicCompat}
 * checks {@code ModList} before ever touching this class.
 */
final class GrandTeleportBridge {

    private GrandTeleportBridge() {
    }

    /**
     * Writes Grand Teleport's camera frame into the camera and the event angles.
     * Returns true whenever a frame exists, even when nothing had to be written.
     */
    static boolean apply(Camera camera, ViewportEvent.ComputeCameraAngles event, float partialTick) {
        TeleportTransitionController.CameraFrame frame = TeleportTransitionController.getCameraFrame(partialTick);
        if (frame == null) {
            // No transition in flight: efshoulder's own offset applies.
            return false;
        }

        Vec3 stabilized = TeleportTransitionController.stabilizeCameraInsideBlock(frame.pos());
        Vec3 current = camera.m_90583_();
        // A squared-distance threshold of 1.0E-10 is a tolerance of 1.0E-5 blocks. Within it,
        // neither the position nor the angles are written.
        if (stabilized == null || current.m_82557_(stabilized) < 1.0E-10) {
            // Nothing to move, but the frame still belongs to the transition.
            return true;
        }

        boolean preserveRotation = TeleportTransitionController.shouldPreservePostReleaseCameraRotation();
        boolean afterLeawind = TeleportTransitionController.shouldApplyPostReleaseCameraOverrideAfterLeawind();
        Vec3 pos = stabilized;
        // The follow step applies only while rotation is preserved and the Leawind override is not
        // pending; otherwise the stabilized position is used as is.
        if (preserveRotation && !afterLeawind) {
            pos = TeleportTransitionController.followPostReleaseCameraPosition(pos, current);
        }

        // While the rotation is preserved, the camera's current angles are kept.
        float liveYaw = camera.m_90590_();
        float livePitch = camera.m_90589_();
        float yaw = preserveRotation ? liveYaw : frame.yaw();
        float pitch = preserveRotation ? livePitch : frame.pitch();
        // Camera and event receive the same yaw and pitch, so the event's angles match the
        // camera's stored rotation.
        camera.m_90584_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        camera.m_90572_(yaw, pitch);
        event.setYaw(yaw);
        event.setPitch(pitch);

        if (!afterLeawind) {
            // NaN angles are passed while rotation is preserved; otherwise the live angles read
            // before overwriting are kept. The whole block, including the terrain update, is
            // skipped in the after-Leawind case.
            TeleportTransitionController.rememberTransitionCameraPosition(
                    pos, current, preserveRotation ? Float.NaN : liveYaw, preserveRotation ? Float.NaN : livePitch);
            TeleportTransitionController.requestTerrainVisibilityUpdate(pos);
        }
        return true;
    }
}
