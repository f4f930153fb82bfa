/*
 * Enforces the forward-only sprint rule from two entry points. onMovementInput runs on every
 * MovementInputUpdateEvent using the event's input, and dropBackwardSprint takes a LocalPlayer and
 * reads that player's own input. Both share the gate vanillaSprintActive, which combines the
 * config mirrors with Epic Fight's camera state. Each entry point keeps its own boolean, so a log
 * line is written only when dropping starts and not on every tick while it goes on.
 */
package com.belromex.efshoulder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

/**
 * Enforces vanilla's forward-only sprint rule while the camera is coupled, in Epic Fight's
 * third-person mode and not locked on: sprinting without forward input (strafing or moving
 * backwards) is switched off. While locked on, or with coupling off, sprint is left alone.
 */
@Mod.EventBusSubscriber(modid = "efshoulder", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SprintGuard {
    /**
     * Log output uses the logger named efshoulder, with the [efshoulder][sprint] prefix in each
     * message.
     */
    private static final Logger LOGGER = LogManager.getLogger("efshoulder");

    // Forward impulse at or below this counts as no forward input.
    private static final float FORWARD_EPSILON = 1.0e-5f;

    /**
     * The two gates are separate so that a log from one path does not suppress the log from the
     * other.
     */
    private static boolean cancelling;       // transition log gate for onMovementInput
    private static boolean holdCancelling;   // transition log gate for dropBackwardSprint

    private SprintGuard() {}

    /** True when the vanilla forward-only sprint rule should be enforced this tick. */
    public static boolean vanillaSprintActive() {
        // Only force forward-only while coupled and the option is on.
        if (!OffsetConfig.coupled || !OffsetConfig.vanillaSprintWhenCoupled) return false;
        // Epic Fight's camera API is only queried once both config mirrors are true.
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        return api.isTPSMode() && !api.isLockingOnTarget();
    }

    /**
     * Drops sprint when the player is sprinting without forward input (not swimming, not
     * fall-flying) while the forward-only rule is active. Logs once per such sprint.
     */
    public static void dropBackwardSprint(LocalPlayer player) {
        // Returns early unless the first call is true, the next two are false, the value logged as
        // forward is at or below FORWARD_EPSILON, and the rule is active. The cheap field checks
        // come before vanillaSprintActive.
        if (!player.m_20142_() || player.m_6069_() || player.m_21255_()
                || player.f_108618_.f_108567_ > FORWARD_EPSILON || !vanillaSprintActive()) {
            // The gate is cleared only once the first check reports false, so a later backward
            // sprint logs again, but a sprint that is merely outside the rule for a while does
            // not.
            if (holdCancelling && !player.m_20142_()) {
                holdCancelling = false;       // sprint has ended
            }
            return;
        }
        player.m_6858_(false);
        if (!holdCancelling) {
            holdCancelling = true;
            LOGGER.info("[efshoulder][sprint] coupled + TPS + not locked on: sprint still on just before moving (forward={}, strafe={}, sprintKeyDown={}) -> dropped (vanilla forward-only sprint rule)",
                    player.f_108618_.f_108567_, player.f_108618_.f_108566_,
                    Minecraft.m_91087_().f_91066_.f_92091_.m_90857_());
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Player player = event.getEntity();
        Input input = event.getInput();
        // Swimming and fall-flying keep their sprint; otherwise no forward input drops it.
        boolean cancel = player.m_20142_() && !player.m_6069_() && !player.m_21255_()
                && input.f_108567_ <= FORWARD_EPSILON && vanillaSprintActive();
        if (cancel) {
            player.m_6858_(false);
        }
        // Stored on every change in either direction, but a log line is written only when dropping
        // starts.
        if (cancel != cancelling) {
            cancelling = cancel;              // change-gated: no per-tick log spam
            if (cancel) {
                LOGGER.info("[efshoulder][sprint] coupled + TPS + not locked on: sprint dropped (forward={}, strafe={}) -> vanilla forward-only sprint rule",
                        input.f_108567_, input.f_108566_);
            }
        }
    }
}
