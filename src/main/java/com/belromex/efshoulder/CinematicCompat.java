/*
 * Decides each frame whether an outside cinematic camera owns the view and returns true so the
 * caller skips its own offset work. Grand Teleport is checked first, then Boreal, then Block
 * Factory's Bosses. Which mods are present is read once, on the first call. A bridge that throws
 * is switched off for the rest of the session. Static episode state (owning source, frame counts,
 * pitch range, peak roll) is reset whenever the owner changes, and the ending episode is
 * summarized before the change is logged.
 */
package com.belromex.efshoulder;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

/**
 * Lets the camera of a cinematic mod take over from the efshoulder offset, for three mods:
 *
 * <ul>
 *   <li><b>Grand Teleport</b>: its transition frame sets the camera position and angles
 *       (see {@link GrandTeleportBridge}).</li>
 *   <li><b>Boreal: Light Pollution</b>: while its camera is active the efshoulder offset
 *       is paused, and it fades back in once the camera is released.</li>
 *   <li><b>Block Factory's Bosses</b>: while its cinematic camera is active the offset is
 *       paused as well; additionally {@link #keepUpright} folds a flipped or strongly
 *       rolled camera back upright while keeping the same look direction.</li>
 * </ul>
 * The presence of each mod is logged once, and every episode boundary is logged at INFO
 * together with a summary of the ending episode.
 */
public final class CinematicCompat {

    private static final Logger LOGGER = LogManager.getLogger("efshoulder");

    /**
     * Mod ids passed to ModList in arm; a bridge is only called while its id was found loaded.
     */
    private static final String GRAND_TELEPORT = "gtalike_teleport";
    private static final String BOREAL = "irons_spellbooks_light_pollution";
    private static final String BLOCK_FACTORYS_BOSSES = "block_factorys_bosses";

    /** Rolls with a larger absolute value are reset to zero. */
    private static final float MAX_ROLL = 45.0F;
    /** Pitches beyond this absolute value are folded back to the same look direction (yaw + 180). */
    private static final float MAX_PITCH = 90.0F;

    /**
     * False until the first takeOver call. arm then sets the three enabled flags, which afterwards
     * only ever turn false when a bridge throws.
     */
    private static boolean armed;
    private static boolean gtEnabled;
    private static boolean borealEnabled;
    private static boolean bfbEnabled;
    /**
     * Name of the source owning the camera, or null. takeOver compares it with the new value by
     * identity; every value is one of three string literals or null, and Java interns literals, so
     * the same source always gives the same reference.
     */
    private static String active;
    /**
     * Pitch range and peak absolute roll of the current episode. They are reset to sentinel values
     * at each boundary so the first recorded frame sets them.
     */
    private static float minPitch;
    private static float maxPitch;
    private static float maxAbsRoll;
    /** Frames yielded to the active camera this episode. */
    private static int frames;
    /** Frames of the episode whose camera was upright-corrected. */
    private static int fixedFrames;

    private CinematicCompat() {
    }

    /**
     * Checks whether a cinematic mod currently controls the camera (Grand Teleport first,
     * then Boreal, then Block Factory's Bosses) and applies its handling.
     *
     * @return true when a cinematic camera is active; caller skips its own offset work
     */
    public static boolean takeOver(Camera camera, ViewportEvent.ComputeCameraAngles event, float partialTick) {
        if (!armed) {
            arm();
        }

        // Sources are tried in a fixed priority. A later one is consulted only while now is still
        // null, so at most one source is credited per frame.
        String now = null;
        if (gtEnabled) {
            try {
                if (GrandTeleportBridge.apply(camera, event, partialTick)) {
                    now = "Grand Teleport";
                }
            } catch (Throwable t) {
                // Clearing the flag stops the failing bridge from being retried, and the warning
                // repeated, every frame.
                gtEnabled = false;
                LOGGER.warn("[efshoulder][cinematic] Grand Teleport hand-over failed ({}); disabled for this session", t.toString(), t);
            }
        }

        if (now == null && borealEnabled) {
            try {
                if (BorealBridge.apply(camera, event, partialTick)) {
                    now = "Boreal (Light Pollution)";
                }
            } catch (Throwable t) {
                borealEnabled = false;
                LOGGER.warn("[efshoulder][cinematic] Boreal hand-over failed ({}); disabled for this session", t.toString(), t);
            }
        }

        // Only the Block Factory's Bosses source gets upright folding.
        boolean bfb = false;
        if (now == null && bfbEnabled) {
            try {
                if (BossesRiseBridge.isCinematic(camera)) {
                    now = "Block Factory's Bosses";
                    bfb = true;
                }
            } catch (Throwable t) {
                bfbEnabled = false;
                LOGGER.warn("[efshoulder][cinematic] Block Factory's Bosses hand-over failed ({}); disabled for this session", t.toString(), t);
            }
        }

        // A boundary is any change of owner, including one source handing straight to another. For
        // example, with active Grand Teleport and now Boreal, the Grand Teleport summary is logged
        // first, then Boreal taking control.
        if (now != active) {
            if (active != null) {
                logSummary(); // the ending episode
            }
            // logChange runs before active is overwritten, so on a release (now is null) it can
            // still name the mod that let go.
            logChange(now, camera, event);
            active = now;
            frames = 0;
            fixedFrames = 0;
            minPitch = Float.MAX_VALUE;
            maxPitch = -Float.MAX_VALUE;
            maxAbsRoll = 0.0F;
        }

        // Recorded after the boundary, so the entry frame is frame 1 of the new episode, and
        // before keepUpright, so the episode statistics hold the angles as the cinematic camera
        // produced them, not the folded ones.
        if (now != null) {
            record(event);
            if (bfb) {
                keepUpright(event);
            }
        }
        return now != null;
    }

    /**
     * Folds a flipped camera back upright. A roll beyond {@link #MAX_ROLL} is reset to zero;
     * a pitch beyond {@link #MAX_PITCH} is mirrored and the yaw turned by 180 degrees, which
     * keeps the same look direction.
     */
    private static void keepUpright(ViewportEvent.ComputeCameraAngles event) {
        float origRoll = event.getRoll();
        float origPitch = event.getPitch();
        float origYaw = event.getYaw();
        boolean fixed = false;
        // Roll and pitch are checked independently. A frame with both out of range gets both
        // corrections but counts once in fixedFrames.
        if (Math.abs(origRoll) > MAX_ROLL) {
            event.setRoll(0.0F);
            fixed = true;
        }
        // Normalize to [-180, 180] so "beyond 90" catches both fold directions.
        float pitch = origPitch % 360.0F;
        if (pitch > 180.0F) {
            pitch -= 360.0F;
        } else if (pitch < -180.0F) {
            pitch += 360.0F;
        }
        // Example: pitch 120 becomes 60 with the yaw turned by 180, so the camera looks the same
        // way. Pitch -100 becomes -80 in the same way. A pitch of exactly 90 or -90 is left alone.
        if (pitch > MAX_PITCH) {
            event.setPitch(180.0F - pitch);
            event.setYaw(origYaw + 180.0F);
            fixed = true;
        } else if (pitch < -MAX_PITCH) {
            event.setPitch(-180.0F - pitch);
            event.setYaw(origYaw + 180.0F);
            fixed = true;
        }
        if (fixed) {
            // Logged for the first corrected frame of an episode only, then just counted.
            if (fixedFrames == 0) {
                LOGGER.info("[efshoulder][cinematic] flipped camera folded upright (same look direction): pitch={} yaw={} roll={} -> pitch={} yaw={} roll={}",
                        String.format("%.1f", origPitch), String.format("%.1f", origYaw), String.format("%.1f", origRoll),
                        String.format("%.1f", event.getPitch()), String.format("%.1f", event.getYaw()), String.format("%.1f", event.getRoll()));
            }
            fixedFrames++;
        }
    }

    /**
     * Counts one yielded frame and widens the episode's pitch range and peak absolute roll.
     * takeOver calls it with the event's angles before any upright folding.
     */
    private static void record(ViewportEvent.ComputeCameraAngles event) {
        frames++;
        minPitch = Math.min(minPitch, event.getPitch());
        maxPitch = Math.max(maxPitch, event.getPitch());
        maxAbsRoll = Math.max(maxAbsRoll, Math.abs(event.getRoll()));
    }

    /**
     * Runs once, lazily, from the first takeOver call, so ModList is queried once rather than
     * every frame.
     */
    private static void arm() {
        armed = true;
        gtEnabled = ModList.get().isLoaded(GRAND_TELEPORT);
        borealEnabled = ModList.get().isLoaded(BOREAL);
        bfbEnabled = ModList.get().isLoaded(BLOCK_FACTORYS_BOSSES);
        LOGGER.info("[efshoulder][cinematic] armed: grandTeleport={} boreal={} blockFactorysBosses={} (an absent mod is skipped)",
                gtEnabled ? "FOUND" : "absent", borealEnabled ? "FOUND" : "absent", bfbEnabled ? "FOUND" : "absent");
    }

    /**
     * Reads the current active name and counters, so takeOver must call it before resetting them.
     */
    private static void logSummary() {
        LOGGER.info("[efshoulder][cinematic] {} episode: frames={} pitch=[{}, {}] maxAbsRoll={} framesCorrectedToUpright={}",
                active, frames,
                String.format("%.1f", minPitch), String.format("%.1f", maxPitch),
                String.format("%.1f", maxAbsRoll), fixedFrames);
    }

    /**
     * One-line snapshot at a handover boundary: which mod took or released the camera,
     * the camera type and Epic Fight camera state, and where the camera sits relative
     * to the player's eye.
     */
    private static void logChange(String now, Camera camera, ViewportEvent.ComputeCameraAngles event) {
        // Only read at boundaries. With no player, the eye point falls back to the Vec3.f_82478_
        // constant so the distance can still be formatted.
        Minecraft mc = Minecraft.m_91087_();
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        Vec3 cam = camera.m_90583_();
        Vec3 eye = mc.f_91074_ != null ? mc.f_91074_.m_146892_() : Vec3.f_82478_;
        // A null now means a release: the line names the previous active source and reports the
        // offset fading back in.
        LOGGER.info("[efshoulder][cinematic] {} {} -> efshoulder offset {}: cameraType={} tps={} lockedOn={} coupled={} camPos=({}, {}, {}) distToEye={} yaw={} pitch={} roll={}",
                now != null ? now : active, now != null ? "controls the camera" : "released the camera",
                now != null ? "paused" : "fading back in",
                mc.f_91066_.m_92176_(),
                api.isTPSMode(), api.isLockingOnTarget(), OffsetConfig.coupled,
                String.format("%.2f", cam.f_82479_), String.format("%.2f", cam.f_82480_), String.format("%.2f", cam.f_82481_),
                String.format("%.2f", cam.m_82554_(eye)),
                String.format("%.1f", event.getYaw()), String.format("%.1f", event.getPitch()), String.format("%.1f", event.getRoll()));
    }
}
