/*
 * Client-only diagnostic that compares, once per client tick, which way the local player faces
 * against the camera yaw and the held movement keys. onMovementInput stores the latest forward and
 * strafe values. onClientTick reads them together with Epic Fight camera state, classifies the
 * facing and folds everything into a state key. A line with angles and a verdict is written only
 * when that key has held for STABLE_TICKS ticks and differs from the last logged key. The only
 * state it changes is switching OffsetConfig.debugFacing off after a failure.
 */
package com.belromex.efshoulder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

/**
 * Logs (on change only) how the local player faces relative to the camera and the
 * movement keys, gated live by OffsetConfig.debugFacing. It only logs and never changes
 * behaviour.
 *
 * A reading is logged only after it has held STABLE_TICKS consecutive ticks, so brief
 * state flicker collapses into one line. A set coupling flag while the character faces
 * the movement direction is reported as UNEXPECTED.
 */
@Mod.EventBusSubscriber(modid = "efshoulder", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FacingDiag {

    private static final Logger LOGGER = LogManager.getLogger("efshoulder");

    /** Consecutive identical-state readings needed before a change is logged. */
    private static final int STABLE_TICKS = 4;

    /**
     * Debounce state: pending is the key being timed, pendingTicks is how many consecutive ticks
     * it has held, and lastLogged is the last key written.
     */
    private static boolean armed;
    private static String lastLogged = "";
    private static String pending = "";
    private static int pendingTicks;

    /** forward/strafe from the most recent MovementInputUpdateEvent. */
    private static float forward;
    private static float strafe;

    private FacingDiag() {
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Kept in static fields because the tick handler runs separately and reads whatever values
        // were last delivered.
        forward = event.getInput().f_108567_;
        strafe = event.getInput().f_108566_;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each tick is examined once.
        if (event.phase != TickEvent.Phase.END || !OffsetConfig.debugFacing) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        try {
            EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
            LocalPlayerPatch patch = ClientEngine.getInstance().getPlayerPatch();
            // The armed line is written once, on the first gated tick with a player. It reports
            // whether the camera API and player patch were found.
            if (!armed) {
                armed = true;
                LOGGER.info("[efshoulder][face] armed: cameraApi={}, playerPatch={}, config coupled={}, vanillaSprintWhenCoupled={}",
                        api != null ? "FOUND" : "MISSING", patch != null ? "FOUND" : "MISSING (model yaw not logged)",
                        OffsetConfig.coupled, OffsetConfig.vanillaSprintWhenCoupled);
            }
            if (api == null) {
                return;
            }
            boolean tps = api.isTPSMode();
            boolean locked = api.isLockingOnTarget();
            boolean couplingFlag = api.getCouplingState();
            boolean sprint = player.m_20142_();
            boolean sprintKey = mc.f_91066_.f_92091_.m_90857_();
            // A small threshold rather than zero treats near-zero input as no keys.
            boolean moving = Math.abs(forward) > 1.0E-5F || Math.abs(strafe) > 1.0E-5F;

            float cam = api.getCameraYRot();
            // Angles are relative to the camera yaw, so body 0 means the player faces where the
            // camera looks.
            float body = Mth.m_14177_(player.m_146908_() - cam);
            float model = patch != null ? Mth.m_14177_(patch.getModelYRot() - cam) : Float.NaN;
            // atan2(-strafe, forward) gives 0 for forward only, 180 for backward only and -90 for
            // strafe 1 alone.
            float keys = moving ? (float) Math.toDegrees(Math.atan2(-strafe, forward)) : Float.NaN;
            Vec3 v = player.m_20184_();
            double speed = Math.hypot(v.f_82479_, v.f_82481_);
            // The motion direction is only computed above 0.02 horizontal speed; slower drift logs
            // n/a.
            float actual = speed > 0.02 ? Mth.m_14177_((float) (Math.toDegrees(Math.atan2(-v.f_82479_, v.f_82481_)) - cam)) : Float.NaN;

            String facing;
            if (!moving) {
                facing = "idle";
            } else if (Math.abs(body) < 25.0F) {
                facing = "CAMERA";
            } else if (Math.abs(Mth.m_14177_(body - keys)) < 25.0F) {
                facing = "MOVEMENT-DIRECTION";
            } else {
                facing = "other";
            }

            // Angles stay out of the key so they cannot retrigger logging; only the booleans, key
            // signs and facing class do.
            String key = tps + "/" + locked + "/" + couplingFlag + "/" + sprint + "/" + sprintKey + "/"
                    + (int) Math.signum(forward) + "/" + (int) Math.signum(strafe) + "/" + facing;
            if (key.equals(pending)) {
                pendingTicks++;
            } else {
                pending = key;
                pendingTicks = 1;
            }
            // The check is equality, not at-least, so a held state reaches STABLE_TICKS once and
            // logs once. For example, A A B A A A A logs A on its fourth consecutive tick. A is
            // not logged again until a different key has been logged.
            if (pendingTicks != STABLE_TICKS || key.equals(lastLogged)) {
                return;
            }
            lastLogged = key;

            String verdict;
            if (!tps) {
                verdict = "not Epic Fight third-person camera";
            } else if (locked) {
                verdict = "locked on: lock-on logic steers the player";
            } else if (!moving) {
                verdict = "no movement keys";
            } else if (couplingFlag && facing.equals("MOVEMENT-DIRECTION")) {
                verdict = "UNEXPECTED: coupling flag is set but the character faces the movement direction";
            } else if (couplingFlag) {
                verdict = "coupled: faces " + facing + " as expected";
            } else {
                verdict = "decoupled: faces " + facing + " (Epic Fight turns toward the movement direction)";
            }

            LOGGER.info("[efshoulder][face] tps={} locked={} couplingFlag={} sprint={} sprintKey={} keys(fwd={}, strafe={})"
                            + " | angles vs camera: keys={} playerYaw={} modelYaw={} actualMotion={} speed={} -> {}",
                    tps, locked, couplingFlag, sprint, sprintKey, forward, strafe,
                    fmt(keys), fmt(body), fmt(model), fmt(actual), String.format("%.2f", speed), verdict);
        } catch (RuntimeException | LinkageError e) {
            // A failure before the armed line only skips that tick and is retried next tick. After
            // arming, the diagnostic turns itself off.
            if (armed) {
                LOGGER.warn("[efshoulder][face] diagnostic failed and is now off: {}", e.toString());
                OffsetConfig.debugFacing = false;
            }
        }
    }

    private static String fmt(float deg) {
        // Signed whole degrees such as +12 or -90.
        return Float.isNaN(deg) ? "n/a" : String.format("%+.0f", deg);
    }
}
