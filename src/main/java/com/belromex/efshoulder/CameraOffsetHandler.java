/*
 * Runs on each camera setup event for the local player. It notes the frame for cast handling,
 * eases the current offset toward the target over real time and lets a cinematic director take the
 * frame. It then turns the offset into a world-space shift along the camera's left and look axes
 * and world up. The shifted position is pulled back toward the interpolated eye by eight ray
 * casts, cached per game tick. CameraKeys writes targetX/Y/Z, while the current offset and fade
 * state are owned here.
 */
package com.belromex.efshoulder;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

/**
 * Moves the third-person camera to an exponentially smoothed shoulder offset around the player.
 *
 * <p>Applies only in third-person back while EpicFight is in TPS mode, yields to cinematic camera directors
 * and fades back in after one lets go. The camera is pulled in toward the player's eye when blocks are in
 * the way.</p>
 */
@Mod.EventBusSubscriber(modid = "efshoulder", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CameraOffsetHandler {

    /** EpicFight's third-person back distance; the Z offset is measured against it. */
    private static final double EF_BASE_DISTANCE = 3.0;

    /** Squared-distance tolerance below which an offset counts as settled. */
    private static final double SETTLED_SQ = 1e-8;

    /** Seconds to fade the offset back in after a cinematic camera director lets go. */
    private static final double HANDOFF_FADE_SECONDS = 0.5;

    /** Target shoulder offset the smoother eases toward. NaN until first use, then seeded from config. */
    public static double targetX = Double.NaN, targetY, targetZ;
    /** The smoothed offset actually applied to the camera. */
    private static double curX, curY, curZ;
    /**
     * Timestamp of the previous frame, used to turn frame time into easing progress.
     */
    private static long lastNanos;
    private static boolean initialised;
    /** Fade-in progress: 0 right after a cinematic takeover, 1 once fully faded in. */
    private static double handoff = 1.0;
    /** Wall-collision ratio cached for a game tick while pivot and target stay unchanged. */
    private static Vec3 cachePivot, cacheTarget;
    /**
     * Game time of the cached ratio; the start value matches no real tick, so the first frame
     * always casts.
     */
    private static long cacheTick = Long.MIN_VALUE;
    private static double cacheRatio = 1.0;

    /**
     * Eases the current offset toward the target and applies it to the player's third-person camera.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = event.getCamera();
        if (mc.f_91074_ == null || mc.f_91073_ == null || camera.m_90592_() != mc.f_91074_) return;

        CastCompat.noteFrame((float) Math.min(event.getPartialTick(), 1.0), event.getYaw(), event.getPitch());

        // Seeded lazily on the first camera frame rather than when the class loads.
        if (Double.isNaN(targetX)) {
            targetX = OffsetConfig.OFFSET_X.get();
            targetY = OffsetConfig.OFFSET_Y.get();
            targetZ = OffsetConfig.OFFSET_Z.get();
        }

        long now = System.nanoTime();
        // Seconds since the last frame, capped at 0.1 so a stall does not jump the camera; the
        // first frame uses 0 and copies the target outright instead.
        double dt = initialised ? Math.min((now - lastNanos) / 1_000_000_000.0, 0.1) : 0.0;
        lastNanos = now;
        if (!initialised) {
            curX = targetX; curY = targetY; curZ = targetZ; initialised = true;
        } else {
            double dx = targetX - curX, dy = targetY - curY, dz = targetZ - curZ;
            // Exponential easing only approaches the target, so snap once it is close enough.
            if (dx * dx + dy * dy + dz * dz < SETTLED_SQ) {
                curX = targetX; curY = targetY; curZ = targetZ;
            } else {
                // Frame-rate independent: with smoothSpeed 10, one 16 ms frame gives k of about
                // 0.148, and two 8 ms frames close the same total gap (1 - 0.923^2).
                double k = 1.0 - Math.exp(-OffsetConfig.smoothSpeed * dt);
                curX += dx * k; curY += dy * k; curZ += dz * k;
            }
        }

        float pt = (float) Math.min(event.getPartialTick(), 1.0);
        // Another camera director holds the camera; fade back in once it lets go.
        if (CinematicCompat.takeOver(camera, event, pt)) { handoff = 0.0; return; }

        if (handoff < 1.0) {
            // With the 0.5 s fade, a 0.1 s frame adds 0.2, so a full fade takes at least five such
            // frames.
            handoff = Math.min(1.0, handoff + dt / HANDOFF_FADE_SECONDS);
        }

        if (mc.f_91066_.m_92176_() != CameraType.THIRD_PERSON_BACK
                || !EpicFightCameraAPI.getInstance().isTPSMode()) return;

        Vector3f left = camera.m_252775_(), look = camera.m_253058_();
        // Z equal to the base distance of 3 gives no shift along look; Z of 4 gives back 1, moving
        // the camera one block further behind, and Z of 2 one block closer.
        double back = curZ - EF_BASE_DISTANCE;
        Vec3 delta = new Vec3(left.x() * curX - look.x() * back,
                left.y() * curX - look.y() * back + curY,
                left.z() * curX - look.z() * back);
        if (handoff < 1.0) {
            // Smoothstep fade-in.
            delta = delta.m_82490_(handoff * handoff * (3.0 - 2.0 * handoff));
        }
        // A negligible shift leaves the camera where earlier handlers placed it and skips the ray
        // casts.
        if (delta.m_82556_() < SETTLED_SQ) return;

        // Interpolated eye position of the camera entity.
        Entity entity = camera.m_90592_();
        Vec3 pivot = new Vec3(Mth.m_14139_(pt, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(pt, entity.f_19855_, entity.m_20186_())
                        + Mth.m_14179_(pt, camera.f_90563_, camera.f_90562_),
                Mth.m_14139_(pt, entity.f_19856_, entity.m_20189_()));
        Vec3 target = camera.m_90583_().m_82549_(delta);
        Vec3 dir = target.m_82546_(pivot);
        long tick = mc.f_91073_.m_46467_();
        double ratio = 1.0;
        // Reused only within the same game tick and for exactly equal vectors, so any movement or
        // partial-tick change casts again.
        if (tick == cacheTick && pivot.equals(cachePivot) && target.equals(cacheTarget)) {
            ratio = cacheRatio;
        } else if (dir.m_82556_() > 1e-12) {
            // Cast from the eight corners of a small box around the pivot and keep the shortest clear fraction.
            for (int i = 0; i < 8; i++) {
                // Bits of i pick the sign per axis, giving every combination of plus or minus 0.1
                // on x, y and z for i from 0 to 7.
                double ox = ((i & 1) * 2 - 1) * 0.1;
                double oy = ((i >> 1 & 1) * 2 - 1) * 0.1;
                double oz = ((i >> 2 & 1) * 2 - 1) * 0.1;
                Vec3 start = pivot.m_82520_(ox, oy, oz);
                Vec3 end = target.m_82520_(ox, oy, oz);
                HitResult hit = mc.f_91073_.m_45547_(new ClipContext(start, end, ClipContext.Block.VISUAL,
                        ClipContext.Fluid.NONE, entity));
                if (hit.m_6662_() != HitResult.Type.MISS) {
                    // Clear fraction of this corner's ray: a hit 1.2 blocks along a 4-block ray
                    // gives 0.3, and the smallest fraction over all corners wins.
                    ratio = Math.min(ratio, hit.m_82450_().m_82554_(start) / start.m_82554_(end));
                }
            }
            cachePivot = pivot;
            cacheTarget = target;
            cacheTick = tick;
            cacheRatio = ratio;
        }
        // Ratio 1 places the camera at target; a smaller ratio stops it that fraction of the way
        // out from the eye.
        Vec3 pos = pivot.m_82549_(dir.m_82490_(ratio));
        camera.m_90584_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    private CameraOffsetHandler() {}
}
