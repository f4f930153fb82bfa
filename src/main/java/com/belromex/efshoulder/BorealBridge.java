/*
 * Lets Boreal's cinematic director override the camera for a frame. When the director is active
 * and yields a pose, the camera is moved and turned to that pose and the event's yaw and pitch are
 * set to match. A true result tells the caller to leave the camera alone.
 */
package com.belromex.efshoulder;

import com.gang.lightpollution.boreal.client.cinematic.BorealCameraPose;
import com.gang.lightpollution.boreal.client.cinematic.BorealDirector;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;

/** Bridges Boreal's camera director into the camera setup. Every direct use of a
 *  {@code com.gang.lightpollution.boreal} type lives here. */
final class BorealBridge {
    private BorealBridge() {}

    /**
     * Has Boreal drive the camera for this frame. Returns true when Boreal is in charge, either because
     * it overwrote the camera or because its pose already matches the camera's position and angles.
     */
    static boolean apply(Camera camera, ViewportEvent.ComputeCameraAngles event, float pt) {
        if (!BorealDirector.active()) return false;

        Vec3 currentPos = camera.m_90583_();
        BorealCameraPose pose = BorealDirector.apply(currentPos, camera.m_90590_(), camera.m_90589_(), pt);
        if (pose == null) return false;

        // A squared distance under 1e-10 with the pose's angles already on the event means the pose
        // is already in place, so nothing is rewritten but Boreal still counts as in charge.
        if (currentPos.m_82557_(pose.position()) < 1.0E-10
                && pose.yaw() == event.getYaw() && pose.pitch() == event.getPitch()) return true;
        Vec3 pos = pose.position();
        camera.m_90584_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        camera.m_90572_(pose.yaw(), pose.pitch());
        event.setYaw(pose.yaw());
        event.setPitch(pose.pitch());
        return true;
    }
}
