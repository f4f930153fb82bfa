// Stand-in for Boreal's camera pose: where its director puts the camera.
package com.gang.lightpollution.boreal.client.cinematic;

import net.minecraft.world.phys.Vec3;

public record BorealCameraPose(Vec3 position, float yaw, float pitch) {
}
