// Stand-in for Grand Teleport's transition controller: the camera frame of a running teleport transition.
package dev.codex.gtaliketeleport;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class TeleportTransitionController {
    private static CameraFrame frame;
    public static boolean preserveRotation, afterLeawind;
    /** What the camera was given last. */
    public static Vec3 rememberedPosition;

    public record CameraFrame(Vec3 pos, float yaw, float pitch) {}

    private TeleportTransitionController() {}

    /** Starts a transition at the frame; null ends it. */
    public static void play(CameraFrame cameraFrame) {
        frame = cameraFrame;
    }

    public static CameraFrame getCameraFrame(float partialTick) {
        return frame;
    }

    /** A position inside a solid block is lifted to the top of it. */
    public static Vec3 stabilizeCameraInsideBlock(Vec3 pos) {
        var level = Minecraft.m_91087_().f_91073_;
        int x = (int) Math.floor(pos.f_82479_), y = (int) Math.floor(pos.f_82480_), z = (int) Math.floor(pos.f_82481_);
        while (level != null && level.isSolid(x, y, z)) y++;
        return y == (int) Math.floor(pos.f_82480_) ? pos : new Vec3(pos.f_82479_, y + 0.1, pos.f_82481_);
    }

    public static boolean shouldPreservePostReleaseCameraRotation() {
        return preserveRotation;
    }

    public static boolean shouldApplyPostReleaseCameraOverrideAfterLeawind() {
        return afterLeawind;
    }

    /** Moves half way from the current camera position toward the target. */
    public static Vec3 followPostReleaseCameraPosition(Vec3 target, Vec3 current) {
        return current.m_82549_(target.m_82546_(current).m_82490_(0.5));
    }

    public static void rememberTransitionCameraPosition(Vec3 pos, Vec3 previous, float yaw, float pitch) {
        rememberedPosition = pos;
    }

    /** No terrain is rendered here, so there is nothing to update. */
    public static void requestTerrainVisibilityUpdate(Vec3 pos) {
    }
}
