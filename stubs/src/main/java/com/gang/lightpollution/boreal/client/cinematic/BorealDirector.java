// Stand-in for Boreal's cinematic director: a shot, held while it runs.
package com.gang.lightpollution.boreal.client.cinematic;

import net.minecraft.world.phys.Vec3;

public final class BorealDirector {
    private static BorealCameraPose shot;

    private BorealDirector() {}

    /** Starts a shot at the pose; null ends it. */
    public static void play(BorealCameraPose pose) {
        shot = pose;
    }

    public static boolean active() {
        return shot != null;
    }

    /** The pose for this frame, given the camera's own. */
    public static BorealCameraPose apply(Vec3 position, float yaw, float pitch, float partialTick) {
        return shot;
    }
}
