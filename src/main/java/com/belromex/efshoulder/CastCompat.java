/*
 * Turns the local player toward the crosshair while an Iron's Spellbooks cast signal is live. Each
 * client tick, update() turns the bridge's cast source into a debounced casting flag.
 * faceCrosshair() then computes yaw and pitch from the camera angles, or from the point the camera
 * ray hits, and writes them onto the player. rotEndTick() runs later in the same tick and can put
 * that aim back if something nudged it by a little. All state is static and shared between these
 * calls. The diagnostic counters are reset when a cast starts and printed as summaries when it
 * ends.
 */
package com.belromex.efshoulder;

import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

/**
 * Aims the character at the crosshair while an Iron's Spellbooks spell is being
 * cast, and releases it once the cast ends.
 *
 * <p>Iron's Spellbooks is optional: when it is not loaded, {@link #update()}
 * returns {@code false} and nothing is touched.
 *
 * <p>Toggle the diagnostic lines with {@link OffsetConfig#debugCastRotation}.
 */
final class CastCompat {

    /**
     * Every log line carries a bracketed tag ([cast], [castrot], [castframe]), so one logger can
     * serve all three diagnostic streams.
     */
    private static final Logger LOGGER = LogManager.getLogger("efshoulder");

    /**
     * Ticks to keep aiming after the cast signal drops. Bridges brief dips in
     * the signal so the hold doesn't flicker.
     */
    private static final int HOLD_TICKS = 6;

    /**
     * Don't aim when the aim point is this close to the eye; the camera angles
     * are kept instead.
     */
    private static final double MIN_AIM_DISTANCE = 1.5;

    /**
     * A block hit (with no entity hit) closer than this to the camera has its
     * aim point pushed out along the camera ray to this distance.
     */
    private static final double MIN_BLOCK_AIM_DISTANCE = 6.0;

    /**
     * Set on the first update() call so the mod-list lookup runs only once per session.
     */
    private static boolean armed;
    /**
     * False when the mod is absent, and also forced false for the rest of the session after the
     * bridge throws once.
     */
    private static boolean enabled;

    /** Print the next aim-point diagnostic. */
    private static boolean logNextAim;

    /** Source published by {@link IronsCastBridge} on the most recent active tick. */
    private static String lastSource = "none";

    /** Last use-key source ignored in battle mode, so each one is logged once. */
    private static String lastIgnored;

    // Frames keep being sampled for this many ticks after the hold drops.
    private static final int SAMPLE_TAIL_TICKS = 10;
    private static int sampleTail; // ticks of sampling left after the hold drops

    /**
     * Countdown reloaded to HOLD_TICKS on every signalled tick; casting is true while it stays
     * above zero.
     */
    private static int hold;
    /**
     * Casting state from the previous update(), used to spot the start and end of a cast.
     */
    private static boolean lastLogged;
    /**
     * Debounced result read by isCasting() and by noteFrame(); written only by update().
     */
    private static boolean casting;

    /**
     * Static holder only; never instantiated.
     */
    private CastCompat() {
    }

    /**
     * Whether Epic Fight is in battle mode, where the use key is guard / skill
     * rather than item use. Fails open (false) if the Epic Fight client API is
     * unavailable.
     */
    private static boolean inBattleMode() {
        // Any failure, including Epic Fight classes failing to load, counts as not in battle mode,
        // so use-key sources are then honoured.
        try {
            LocalPlayerPatch patch = ClientEngine.getInstance().getPlayerPatch();
            return patch != null && patch.isEpicFightMode();
        } catch (Throwable t) {
            return false;
        }
    }

    /** True while an Iron's Spellbooks spell is being cast. */
    static boolean isCasting() {
        return casting;
    }

    /**
     * Ticks the cast-rotation hold and toggles {@link #isCasting()}. Safe to
     * call every client tick.
     *
     * @return true when a spell is being cast (character should aim at crosshair)
     */
    static boolean update() {
        // The first call settles whether the optional mod is present; later calls skip this block
        // because armed stays true.
        if (!armed) {
            armed = true;
            enabled = ModList.get().isLoaded("irons_spellbooks");
            LOGGER.info("[efshoulder][cast] armed: ironsSpellbooks={} (absent = skipped)",
                    enabled ? "FOUND" : "absent");
        }
        // Clearing casting here keeps isCasting() false on every tick while the mod is absent.
        if (!enabled) {
            casting = false;
            return false;
        }

        boolean signal;
        try {
            String src = IronsCastBridge.castSource();
            // In Epic Fight battle mode, a source starting with "useKey" only means the use key is
            // held for guard or skill, so that tick is dropped. The log fires only when the
            // ignored source differs from the last ignored one, so holding the key prints one
            // line, not one per tick.
            if (src != null && src.startsWith("useKey") && inBattleMode()) {
                if (!src.equals(lastIgnored)) {
                    lastIgnored = src;
                    LOGGER.info("[efshoulder][cast] ignored {} in Epic Fight battle mode (the use key is guard / skill there)",
                            src);
                }
                src = null; // treat the tick as idle
            }
            // A null source from the bridge means no cast this tick; lastSource keeps the last
            // non-null value for the start and end log lines.
            signal = src != null;
            if (signal) {
                lastSource = src;
            }
        } catch (Throwable t) {
            // Because armed is already true, enabled is never checked again, so one failure turns
            // the feature off until restart.
            enabled = false;
            LOGGER.warn("[efshoulder][cast] Iron's Spellbooks cast check failed ({}); disabled for this session",
                    t.toString(), t);
            casting = false;
            return false;
        }

        // Hold across brief gaps; exit after a continuous HOLD_TICKS idle.
        hold = signal ? HOLD_TICKS : Math.max(0, hold - 1);
        // With HOLD_TICKS = 6, a signal followed by idle ticks gives hold 6, then 5, 4, 3, 2, 1,
        // 0, so casting goes false on the sixth idle tick. Any signalled tick in between reloads
        // it to 6.
        boolean now = hold > 0;

        // Keep sampling frames a few ticks past the hold window.
        sampleTail = now ? SAMPLE_TAIL_TICKS : Math.max(0, sampleTail - 1);

        // Runs only on a change of state. logNextAim is set at cast start so one aim or
        // first-person line prints, and cleared at cast end so a request nobody used does not
        // carry into the next cast.
        if (now != lastLogged) {
            lastLogged = now;
            logNextAim = now;
            // Reset the counters at cast start, summarise them at cast end.
            if (now) {
                // The counters are reset before this cast's first faceCrosshair/rotEndTick pair,
                // and summarised after the last one.
                rotReset();
            } else {
                rotSummary();
            }
            LOGGER.info("[efshoulder][cast] {} (signal={} source={}) -> character {} the crosshair",
                    now ? "cast started" : "cast ended", signal, lastSource,
                    now ? "faces" : "released from");
        }

        // Every return path sets casting, so isCasting() always matches the value update() last
        // returned.
        casting = now;
        return now;
    }

    /**
     * Turns the character toward the crosshair: by default along the camera's
     * angles, or, with {@link OffsetConfig#aimAtCrosshairPoint}, toward the
     * entity / block / far point the camera ray hits. Writes yaw and pitch to
     * the entity, head and body rotations and their previous-tick values.
     */
    static void faceCrosshair() {
        // Does nothing without a player or a level; callers may invoke it outside gameplay.
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }

        // The camera's own yaw and pitch are the result unless the crosshair-point mode below
        // replaces them.
        Camera cam = mc.f_91063_.m_109153_();
        float yaw = cam.m_90590_();
        float pitch = cam.m_90589_();
        // hitKind doubles as the target key for noteAimTarget, so its exact text decides what
        // counts as a retarget.
        String hitKind = "off";
        double dist = 0.0;

        // In point mode the ray starts at the camera, not the eye, so it follows the crosshair
        // even when the camera sits beside the player.
        if (OffsetConfig.aimAtCrosshairPoint) {
            // Ray from the camera along its look vector, out to the aim range.
            Vec3 origin = cam.m_90583_();
            Vec3 dir = new Vec3(cam.m_253058_());
            Vec3 end = origin.m_82549_(dir.m_82490_(OffsetConfig.aimRange));

            Vec3 point = end;
            hitKind = "NONE";

            // Fluids are ignored, so the ray passes through water and lava to the block beyond.
            // The player is passed as the clip context entity.
            BlockHitResult block = mc.f_91073_.m_45547_(
                    new ClipContext(origin, end, ClipContext.Block.OUTLINE,
                            ClipContext.Fluid.NONE, player));
            if (block.m_6662_() != HitResult.Type.MISS) {
                point = block.m_82450_();
                hitKind = "BLOCK";
            }

            // Entity test up to the block hit (or max range if no block hit),
            // in a box grown by 1.0.
            AABB box = new AABB(origin, point).m_82400_(1.0D);
            // The search ends at the block hit point, so an entity behind a wall is never chosen.
            // canAimAt drops projectiles, loose items, mounts and the player's own creations, so
            // the aim does not lock onto them.
            EntityHitResult entity = ProjectileUtil.m_37287_(player, origin, point, box,
                    e -> !e.m_5833_() && e.m_6087_() && canAimAt(player, e),
                    point.m_82557_(origin));
            // An entity hit wins over the block hit, and hitKind records its type for the
            // diagnostics.
            if (entity != null) {
                point = entity.m_82450_();
                hitKind = "ENTITY " + EntityType.m_20613_(entity.m_82443_().m_6095_());
            }

            // A block hit too close to the camera: push the aim point out along
            // the ray (see MIN_BLOCK_AIM_DISTANCE).
            if (entity == null && block.m_6662_() != HitResult.Type.MISS
                    && origin.m_82554_(point) < MIN_BLOCK_AIM_DISTANCE) {
                // For example, a wall 3 blocks from the camera gives an aim point 6 blocks out on
                // the same ray. This only happens when no entity was hit.
                point = origin.m_82549_(dir.m_82490_(MIN_BLOCK_AIM_DISTANCE));
            }

            // The angles are measured from the player's eye, not the ray origin, so the
            // character's head points at the hit even when the camera is offset from it.
            Vec3 eye = player.m_146892_();
            Vec3 toPoint = point.m_82546_(eye);
            dist = toPoint.m_82553_();
            // At 1.5 blocks or less, small changes in the point would swing the angles a lot, so
            // the camera angles from above are kept.
            if (dist > MIN_AIM_DISTANCE) {
                // Yaw and pitch from the eye toward the aim point.
                double horiz = Math.sqrt(toPoint.f_82479_ * toPoint.f_82479_
                        + toPoint.f_82481_ * toPoint.f_82481_);
                // Yaw comes from the horizontal x/z offset, shifted by 90 to match the entity's
                // yaw convention. Pitch comes from the vertical offset against the horizontal
                // length, negated so that aiming upward gives a negative pitch.
                yaw = (float) (Mth.m_14136_(toPoint.f_82481_, toPoint.f_82479_) * 57.29577951308232) - 90.0f;
                pitch = (float) -(Mth.m_14136_(toPoint.f_82480_, horiz) * 57.29577951308232);
            } else {
                // Too close to aim at stably — keep the camera angles and flag
                // it in the aim line.
                hitKind += " (too close, camera angles kept)";
            }
        }

        // Feed aim diagnostics (target changes + per-tick step).
        noteAimTarget(hitKind, dist, yaw, pitch);

        // Consumes the once-per-cast request set at cast start; noteFirstPerson consumes the same
        // flag, so only one of the two prints per cast.
        if (logNextAim) {
            logNextAim = false;
            LOGGER.info("[efshoulder][cast] aim: hit={} dist={} camYaw={} camPitch={} -> yaw={} pitch={}",
                    hitKind, String.format("%.1f", dist),
                    String.format("%.1f", cam.m_90590_()), String.format("%.1f", cam.m_90589_()),
                    String.format("%.1f", yaw), String.format("%.1f", pitch));
        }

        // Record the rotation before our write for the diagnostics.
        rotAfterFace(player.m_146908_(), player.m_146909_(), yaw, pitch);

        // Turn entity, head and body, including the previous-tick values.
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
        player.m_5618_(yaw);
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
        player.f_20886_ = yaw; // yHeadRotO
        player.f_20884_ = yaw; // yBodyRotO
    }

    // ---------------------------------------------------------------------------
    // Frame diagnostics — per-rendered-frame series of the entity, head, model
    // and camera rotations while casting.
    // ---------------------------------------------------------------------------

    // Series sampled each frame. Yaw steps are wrapped; pitch steps are raw.
    private static final String[] FRAME_SERIES = {
            "entityYaw", "headYaw", "modelYaw", "cameraYaw",
            "entityPitch", "cameraPitch"};
    /**
     * Last sampled value per series, indexed the same way as FRAME_SERIES and the cur array in
     * noteFrame.
     */
    private static final float[] fsPrev = new float[FRAME_SERIES.length];
    // Previous frame's per-frame delta (yaw wrapped, pitch raw) — the reversal
    // count compares each delta's sign against this one.
    private static final float[] fsPrevDelta = new float[FRAME_SERIES.length];
    /**
     * Largest absolute per-frame step seen per series in the current window.
     */
    private static final float[] fsMax = new float[FRAME_SERIES.length];
    /**
     * Sign reversals per series; three or more in any series marks the window as shaking.
     */
    private static final int[] fsRev = new int[FRAME_SERIES.length];
    /**
     * False until one frame has been stored, so the first frame sets a baseline without counting a
     * step.
     */
    private static boolean fsHave;
    /**
     * Keeps the model-rotation warning to one log line per session.
     */
    private static boolean fsModelWarned;
    /**
     * Frames sampled in the current window; zero means the next sampled frame starts a new window.
     */
    private static int fsFrames;

    /**
     * Per-rendered-frame sampler with the frame's partial tick and the live view
     * rotation. Samples while casting plus a {@link #SAMPLE_TAIL_TICKS}-tick tail
     * after the hold drops; the first sampled frame logs a start line, and the
     * first frame after that window prints one summary line.
     */
    static void noteFrame(float partialTick, float camYaw, float camPitch) {
        // The whole sampler is off unless rotation diagnostics are enabled, so this per-frame hook
        // costs only a flag check.
        if (!OffsetConfig.debugCastRotation) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Sampling stops once the cast has ended and sampleTail has counted down. The tail lets
        // the log catch settling motion after release.
        boolean sampling = player != null && (casting || sampleTail > 0);
        if (!sampling) {
            // The first frame outside the window prints the summary, and frameSummary zeroes
            // fsFrames, so it prints only once.
            if (fsFrames > 0) {
                frameSummary();
            }
            return;
        }

        // NaN marks the model yaw as unavailable; the loop below skips NaN entries instead of
        // counting huge steps.
        float model = Float.NaN;
        try {
            var patch = ClientEngine.getInstance().getPlayerPatch();
            if (patch != null) {
                model = patch.getAccurateYRot(partialTick);
            }
        } catch (Throwable t) {
            if (!fsModelWarned) {
                fsModelWarned = true;
                LOGGER.warn("[efshoulder][castframe] Epic Fight model rotation unavailable: {}", t.toString(), t);
            }
        }

        // The order must match FRAME_SERIES: yaw series at indices 0 to 3, pitch at 4 and 5. The
        // entity and head values are interpolated between previous-tick and current fields by
        // partialTick.
        float[] cur = {
                Mth.m_14189_(partialTick, player.f_19859_, player.m_146908_()),
                Mth.m_14189_(partialTick, player.f_20886_, player.f_20885_),
                model,
                camYaw,
                Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_()),
                camPitch,
        };

        // The start of a window logs the first sample and clears the counters, since the previous
        // summary reset only fsFrames and fsHave.
        if (fsFrames == 0) {
            LOGGER.info("[efshoulder][castframe] start: entityYaw={} headYaw={} modelYaw={} cameraYaw={} "
                            + "entityPitch={} cameraPitch={} (model {})",
                    String.format("%.2f", cur[0]), String.format("%.2f", cur[1]),
                    String.format("%.2f", cur[2]), String.format("%.2f", cur[3]),
                    String.format("%.2f", cur[4]), String.format("%.2f", cur[5]),
                    Float.isNaN(model) ? "UNAVAILABLE" : "ok");
            Arrays.fill(fsMax, 0f);
            Arrays.fill(fsRev, 0);
            Arrays.fill(fsPrevDelta, 0f);
            fsHave = false;
        }

        // Largest single-frame step per series, and sign reversals of the
        // frame-to-frame delta (both deltas above 0.15 deg). A NaN sample skips
        // that series for the frame.
        for (int i = 0; i < cur.length; i++) {
            if (Float.isNaN(cur[i])) {
                continue;
            }
            if (fsHave) {
                boolean isPitch = i == 4 || i == 5;
                // Yaw steps are wrapped so that crossing the wrap-around point counts as a small
                // step, not one of nearly a full turn. Pitch never wraps, so it uses the raw
                // difference.
                float d = isPitch ? cur[i] - fsPrev[i] : Mth.m_14177_(cur[i] - fsPrev[i]);
                fsMax[i] = Math.max(fsMax[i], Math.abs(d));
                // Both steps must exceed 0.15 degrees with opposite signs. For example, +0.3 then
                // -0.2 counts as one reversal, while +0.3 then -0.1 does not, which filters out
                // float jitter.
                if (Math.abs(d) > 0.15f && Math.abs(fsPrevDelta[i]) > 0.15f
                        && Math.signum(d) != Math.signum(fsPrevDelta[i])) {
                    fsRev[i]++;
                }
                fsPrevDelta[i] = d;
            }
            fsPrev[i] = cur[i];
        }
        // Set after the loop, so a series that was NaN on the first frame gets no baseline from
        // it.
        fsHave = true;
        fsFrames++;
    }

    /**
     * Builds one line with the largest step and reversal count for each series.
     */
    private static void frameSummary() {
        StringBuilder sb = new StringBuilder();
        boolean shake = false;
        for (int i = 0; i < FRAME_SERIES.length; i++) {
            sb.append(i == 0 ? "" : " | ").append(FRAME_SERIES[i])
                    .append(": largest frame step ").append(String.format("%.2f", fsMax[i]))
                    .append(" deg, direction reversals ").append(fsRev[i]);
            // Three reversals in any single series mark the whole window as shaking.
            shake |= fsRev[i] >= 3;
        }
        LOGGER.info("[efshoulder][castframe] summary: frames={} | {} -> {}",
                fsFrames, sb, shake
                        ? "FRAME-TO-FRAME SHAKE in the series with many reversals"
                        : "no frame-to-frame shake");
        // Reset so the next sampling window logs a new start line and counts from scratch.
        fsFrames = 0;
        fsHave = false;
    }

    // ---------------------------------------------------------------------------
    // Rotation diagnostics — what moves the rotation during a cast, and where
    // the aim point lands.
    // ---------------------------------------------------------------------------

    /** Largest end-of-tick change by others that is still put back. */
    private static final float HOLD_MAX_DEG = 10.0F;

    /**
     * Casting ticks recorded by rotAfterFace; counted only while diagnostics are on.
     */
    private static int rotTicks;
    /**
     * Ticks where our yaw correction changed sign from the previous tick.
     */
    private static int rotFlips;
    /**
     * Per-tick lines already printed this cast; capped at 10.
     */
    private static int rotLines;
    private static int rotHeld;                   // ticks where our aim was put back
    private static int rotHeadHeld;               // ticks where the head yaw was put back
    private static float rotMaxEnd;               // largest yaw change by others at tick end
    private static float rotMaxEndPitch;          // largest pitch change by others at tick end
    private static float rotMaxCorr;              // largest yaw correction we applied
    private static float rotMaxCorrPitch;         // largest pitch correction we applied
    private static float rotMaxGap;               // largest yaw change between casting ticks
    private static float rotOurYaw, rotOurPitch;  // what faceCrosshair wrote
    private static float rotPreYaw, rotPrePitch;  // what was there before our write this tick
    private static float rotPrevEndYaw;           // yaw at end of previous casting tick
    private static float rotPrevCorr;             // signed correction of previous tick
    /**
     * Set by rotAfterFace and cleared by rotEndTick, so each write is checked at most once.
     */
    private static boolean rotHaveOurs;
    /**
     * False until one tick end is recorded, so the first casting tick adds no gap reading.
     */
    private static boolean rotHavePrevEnd;

    /**
     * Called at cast start from update(). It also zeroes the Epic Fight and aim counters, so every
     * summary covers exactly one cast.
     */
    private static void rotReset() {
        // Also drop the previous cast's aim-point state.
        aimReset();
        efTicks = 0;
        efProjectileTicks = 0;
        efEntityTicks = 0;
        efLast = "none";
        rotHeadHeld = 0;
        rotHeld = 0;
        rotLines = 0;
        rotFlips = 0;
        rotTicks = 0;
        rotMaxGap = 0f;
        rotMaxCorrPitch = 0f;
        rotMaxCorr = 0f;
        rotMaxEndPitch = 0f;
        rotMaxEnd = 0f;
        rotHavePrevEnd = false;
        rotHaveOurs = false;
        rotPrevCorr = 0f;
    }

    /**
     * Called by {@link #faceCrosshair()} before it writes the rotation. Stores
     * what we are about to write for {@link #rotEndTick}, and with diagnostics on
     * records the correction (our rotation vs. what was there before us).
     */
    private static void rotAfterFace(float preYaw, float prePitch, float ourYaw, float ourPitch) {
        // Stored even with diagnostics off, because the hold in rotEndTick needs these values
        // either way.
        rotOurYaw = ourYaw;
        rotOurPitch = ourPitch;
        rotHaveOurs = true;

        if (!OffsetConfig.debugCastRotation) {
            return;
        }

        // Change from the rotation we left at the end of the previous tick.
        if (rotHavePrevEnd) {
            // Compares this tick's starting yaw with what was left at the end of the last tick,
            // which measures changes made between ticks.
            rotMaxGap = Math.max(rotMaxGap, Math.abs(Mth.m_14177_(preYaw - rotPrevEndYaw)));
        }

        // What we did to whatever was here.
        float corr = Mth.m_14177_(ourYaw - preYaw);
        rotMaxCorr = Math.max(rotMaxCorr, Math.abs(corr));
        rotMaxCorrPitch = Math.max(rotMaxCorrPitch, Math.abs(ourPitch - prePitch));

        // Oscillation: two ticks correcting in opposite directions.
        if (Math.abs(corr) > 0.02f && Math.abs(rotPrevCorr) > 0.02f
                && Math.signum(corr) != Math.signum(rotPrevCorr)) {
            rotFlips++;
        }
        rotPrevCorr = corr;

        rotPreYaw = preYaw;
        rotPrePitch = prePitch;
        // The cast summary needs at least two of these ticks before it prints.
        rotTicks++;
    }

    /**
     * Checks at tick end whether something moved the rotation we wrote, and with
     * {@link OffsetConfig#holdAimAfterEpicFight} puts our aim back when the change
     * is small.
     */
    static void rotEndTick(LocalPlayer player) {
        // Does nothing unless faceCrosshair wrote a rotation since the last check; clearing the
        // flag means repeated calls without a new write do nothing.
        if (!rotHaveOurs) {
            return;
        }
        rotHaveOurs = false;

        float endYaw = player.m_146908_();
        float endPitch = player.m_146909_();
        // Whatever moved the rotation after our write shows up as the difference between the end
        // value and what we wrote.
        float dYaw = Mth.m_14177_(endYaw - rotOurYaw);
        float dPitch = endPitch - rotOurPitch;

        boolean held = false;
        // The aim is put back only for small changes: a 4-degree yaw nudge is undone, a 12-degree
        // one is left alone. Changes of 0.0001 degrees or less are not counted as moves.
        if (OffsetConfig.holdAimAfterEpicFight && (Math.abs(dYaw) > 0.0001f || Math.abs(dPitch) > 0.0001f)
                && Math.abs(dYaw) < HOLD_MAX_DEG && Math.abs(dPitch) < HOLD_MAX_DEG) {
            // Only the current rotations are restored here; the previous-tick values from
            // faceCrosshair are left as they are.
            player.m_146922_(rotOurYaw);
            player.m_146926_(rotOurPitch);
            player.m_5616_(rotOurYaw);
            player.m_5618_(rotOurYaw);
            held = true;
            rotHeld++;
        }

        // Head yaw separately.
        float headEnd = player.f_20885_;
        float headDelta = Mth.m_14177_(headEnd - rotOurYaw);
        // The head is checked on its own, because its yaw can drift even when the entity yaw did
        // not. It still uses the entity's dYaw/dPitch limits.
        if (OffsetConfig.holdAimAfterEpicFight && Math.abs(headDelta) > 0.0001f
                && Math.abs(dYaw) < HOLD_MAX_DEG && Math.abs(dPitch) < HOLD_MAX_DEG) {
            player.m_5616_(rotOurYaw);
            rotHeadHeld++;
        }

        if (!OffsetConfig.debugCastRotation) {
            return;
        }

        // Readings are the raw end-of-tick values, before we put ours back.
        rotMaxEnd = Math.max(rotMaxEnd, Math.abs(dYaw));
        rotMaxEndPitch = Math.max(rotMaxEndPitch, Math.abs(dPitch));
        // Baseline for the next tick's gap: what we actually leave standing.
        rotPrevEndYaw = held ? rotOurYaw : endYaw;
        rotHavePrevEnd = true;

        // Reading efState also bumps the Epic Fight counters, so they count only ticks that reach
        // this line.
        String ef = efState() + String.format(" headEnd=%.2f", headEnd);

        // Only the first 10 ticks of a cast get a line; the rest are covered by the cast summary.
        if (rotLines < 10) {
            rotLines++;
            LOGGER.info("[efshoulder][castrot] tick {}: before our turn yaw={} pitch={} | we set yaw={} pitch={} "
                            + "| at tick end yaw={} pitch={} (moved by others: yaw={} pitch={}){} | ef: {}",
                    rotTicks,
                    String.format("%.2f", rotPreYaw), String.format("%.2f", rotPrePitch),
                    String.format("%.2f", rotOurYaw), String.format("%.2f", rotOurPitch),
                    String.format("%.2f", endYaw), String.format("%.2f", endPitch),
                    String.format("%+.3f", dYaw), String.format("%+.3f", dPitch),
                    held ? " -> our aim put back" : "", ef);
        }
    }

    // Epic Fight's own crosshair target during the cast.
    private static int efTicks;
    /**
     * Counted only when the Epic Fight crosshair hit is an entity that is also a Projectile.
     */
    private static int efProjectileTicks; // casting ticks where Epic Fight's hit was a projectile
    /**
     * Counts every entity hit, so it is always at least efProjectileTicks.
     */
    private static int efEntityTicks;  // casting ticks where Epic Fight's hit was an entity
    /**
     * Description of the most recent Epic Fight crosshair target, shown in the summary.
     */
    private static String efLast = "none";
    /**
     * Keeps the Epic Fight state warning to one log line per session.
     */
    private static boolean efWarned;
    /**
     * hitKind from the previous aim tick; null at cast start, so the first target is not counted
     * as a retarget.
     */
    private static String aimKey;
    /**
     * Compared by hitKind text, so moving to another entity of the same type, or only a change in
     * distance, is not counted.
     */
    private static int aimRetargets; // casting ticks where the crosshair target CHANGED
    /**
     * Retarget lines printed this cast; capped at 8.
     */
    private static int aimLines;

    // Per-tick step of the aim angles (yaw wrapped, pitch raw).
    private static float aimPrevYaw, aimPrevPitch;
    /**
     * Largest tick-to-tick change of the computed aim, yaw wrapped and pitch raw.
     */
    private static float aimMaxStep, aimMaxStepPitch;
    /**
     * False until the first aim tick of a cast, so that tick records no step.
     */
    private static boolean aimHavePrev;

    /**
     * Returns a single text fragment for the per-tick line and never throws. It updates the ef
     * counters as a side effect.
     */
    private static String efState() {
        try {
            EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
            HitResult hit = api.getCrosshairHitResult();
            String what = "none";
            if (hit instanceof EntityHitResult eh) {
                what = "ENTITY " + EntityType.m_20613_(eh.m_82443_().m_6095_());
                efEntityTicks++;
                if (eh.m_82443_() instanceof Projectile) {
                    efProjectileTicks++;
                    what += " (PROJECTILE)";
                }
            } else if (hit != null) {
                // Hits that are not entities show their hit type name, for example BLOCK or MISS.
                what = hit.m_6662_().name();
            }
            efTicks++;
            efLast = what;
            // Epic Fight's model and patch yaw next to its camera yaw.
            String model = "";
            LocalPlayerPatch patch = ClientEngine.getInstance().getPlayerPatch();
            if (patch != null) {
                model = String.format(" modelYRot=%.2f patchYRot=%.2f",
                        patch.getModelYRot(), patch.getYRot());
            }
            return "crosshair=" + what + model + String.format(" efCamYaw=%.2f", api.getCameraYRot());
        } catch (Throwable t) {
            if (!efWarned) {
                efWarned = true;
                LOGGER.warn("[efshoulder][castrot] Epic Fight state unavailable: {}", t.toString(), t);
            }
            return "unavailable";
        }
    }

    /**
     * Cast summary — printed once at cast end, with the Epic Fight state around
     * the cast.
     */
    private static void rotSummary() {
        // Needs at least two recorded casting ticks.
        if (!OffsetConfig.debugCastRotation || rotTicks < 2) {
            // Prints nothing if diagnostics are off or the cast was too short for the gap and flip
            // readings to mean anything.
            return;
        }
        // The Epic Fight context is read once at cast end; a failure puts the exception text in
        // its place instead of dropping the summary.
        String ctx;
        try {
            var patch = ClientEngine.getInstance().getPlayerPatch();
            EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
            ctx = "epicFightMode=" + (patch != null && patch.isEpicFightMode())
                    + " tps=" + api.isTPSMode()
                    + " couplingFlag=" + api.getCouplingState()
                    + " locked=" + api.isLockingOnTarget()
                    + " inaction=" + (patch != null && patch.getEntityState().inaction())
                    + " turningLocked=" + (patch != null && patch.getEntityState().turningLocked());
        } catch (Throwable t) {
            ctx = "context unavailable: " + t;
        }
        // For example, a 2-degree yaw step between two ticks marks the aim point as moving, even
        // if the target never changed.
        boolean aimMoving = aimRetargets > 0
                || aimMaxStep > 1.5f || aimMaxStepPitch > 1.5f;
        // Shake means someone moved our rotation by more than 0.05 degrees at a tick end, or our
        // correction flipped direction at least twice.
        boolean shake = rotMaxEnd > 0.05f || rotMaxEndPitch > 0.05f
                || rotFlips >= 2;
        // The closing verdict depends on rotHeld: if a shake happened but our aim was put back at
        // least once, the pushes are reported as countered.
        LOGGER.info("[efshoulder][castrot] cast summary: ticks={} "
                        + "| others moved the rotation after our write by up to yaw={} pitch={} per tick "
                        + "| our own correction up to yaw={} pitch={}, direction flips={} "
                        + "| rotation change between ticks up to yaw={} "
                        + "| our aim put back {}x, head put back {}x "
                        + "| aim point: retargets={} largest step between ticks yaw={} pitch={}{} "
                        + "| Epic Fight crosshair target: entity on {}/{} ticks, projectile on {} ticks, last={} "
                        + "| {} -> {}",
                rotTicks,
                String.format("%.3f", rotMaxEnd), String.format("%.3f", rotMaxEndPitch),
                String.format("%.3f", rotMaxCorr), String.format("%.3f", rotMaxCorrPitch),
                rotFlips, String.format("%.3f", rotMaxGap),
                rotHeld, rotHeadHeld,
                aimRetargets, String.format("%.2f", aimMaxStep), String.format("%.2f", aimMaxStepPitch),
                aimMoving ? " (AIM POINT IS MOVING: crosshair ray target changes while casting)" : "",
                efEntityTicks, efTicks, efProjectileTicks, efLast,
                ctx,
                shake
                        ? (rotHeld > 0
                        ? "rotation was being pushed around by another mod; our aim was put back after each push"
                        : "ROTATION IS BEING PUSHED AROUND (tug of war with another mod)")
                        : "stable");
    }

    /**
     * Logs once per cast, in first person (where the character is not turned),
     * how the main camera's rotation compares with the player's.
     */
    static void noteFirstPerson() {
        // Shares the once-per-cast flag with faceCrosshair, so in first person this line replaces
        // the aim line.
        if (!logNextAim) {
            return;
        }
        logNextAim = false;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        Camera cam = mc.f_91063_.m_109153_();
        // The yaw difference is wrapped, the pitch difference is raw, the same convention as the
        // other diagnostics.
        float dYaw = Mth.m_14177_(cam.m_90590_() - player.m_146908_());
        float dPitch = cam.m_90589_() - player.m_146909_();
        // A gap above 3 degrees on either axis is flagged, showing the main camera lags behind the
        // player here.
        LOGGER.info("[efshoulder][cast] first person: character not turned (it already looks where the view does). "
                        + "mainCamera yaw={} pitch={} vs player yaw={} pitch={} (diff yaw={} pitch={}{})",
                String.format("%.1f", cam.m_90590_()), String.format("%.1f", cam.m_90589_()),
                String.format("%.1f", player.m_146908_()), String.format("%.1f", player.m_146909_()),
                String.format("%.1f", dYaw), String.format("%.1f", dPitch),
                Math.abs(dYaw) > 3.0f || Math.abs(dPitch) > 3.0f
                        ? " -> main camera is STALE; the old behaviour would have pinned the head"
                        : "");
    }

    /**
     * Whether the aim ray may stop on this entity: not the player's own ride,
     * projectiles, effect clouds, items, experience orbs, or anything the
     * player owns or summoned.
     */
    private static boolean canAimAt(LocalPlayer player, Entity e) {
        // Cheap type checks come first, so the Iron's Spellbooks bridge runs only for entities
        // that pass all of them.
        if (isOwnRide(player, e) || e instanceof Projectile || e instanceof AreaEffectCloud
                || e instanceof ItemEntity || e instanceof ExperienceOrb) {
            return false;
        }
        // Entities that report the player as their source are skipped.
        if (e instanceof TraceableEntity traceable && traceable.m_19749_() == player) {
            return false;
        }
        // Tamed or owned entities are skipped by comparing the player's UUID with the entity's
        // owner id.
        if (e instanceof OwnableEntity ownable && player.m_20148_().equals(ownable.m_21805_())) {
            return false;
        }
        // If the bridge fails, the entity stays a valid target instead of the failure blocking
        // aim.
        try {
            return !IronsCastBridge.isOwnSummon(e, player);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * Clears the aim key and step tracking so a new cast does not compare against the previous
     * cast's last target.
     */
    private static void aimReset() {
        aimKey = null;
        aimLines = 0;
        aimRetargets = 0;
        aimMaxStepPitch = 0f;
        aimMaxStep = 0f;
        aimHavePrev = false;
    }

    /** Tracks aim-target changes and the per-tick aim step while diagnostics are on. */
    private static void noteAimTarget(String hitKind, double dist, float yaw, float pitch) {
        // Off unless diagnostics are on, so aimKey and the step values are never updated in normal
        // play.
        if (!OffsetConfig.debugCastRotation) {
            return;
        }
        // Steps are measured between ticks, using the angles faceCrosshair computed, not what
        // ended up on the player.
        if (aimHavePrev) {
            aimMaxStep = Math.max(aimMaxStep, Math.abs(Mth.m_14177_(yaw - aimPrevYaw)));
            aimMaxStepPitch = Math.max(aimMaxStepPitch, Math.abs(pitch - aimPrevPitch));
        }
        aimPrevYaw = yaw;
        aimPrevPitch = pitch;
        aimHavePrev = true;
        if (aimKey != null && !aimKey.equals(hitKind)) {
            aimRetargets++;
            // Every retarget is counted, but only the first 8 of a cast are logged.
            if (aimLines++ < 8) {
                LOGGER.info("[efshoulder][castrot] aim target changed: {} -> {} (dist={}) yaw={} pitch={}",
                        aimKey, hitKind, String.format("%.1f", dist),
                        String.format("%.1f", yaw), String.format("%.1f", pitch));
            }
        }
        aimKey = hitKind;
    }

    /**
     * Rejects the player itself, the entity the player is riding, and anything this check links to
     * the player.
     */
    private static boolean isOwnRide(LocalPlayer player, Entity e) {
        return e == player || e.m_20365_(player) || e == player.m_20202_();
    }
}
