/*
 * Turns key input into camera state once per client tick. The start phase runs lock-on upkeep and
 * the cast coupling check. The end phase pins EpicFight's camera settings and reconciles coupling,
 * then, unless a screen is open, edits the shoulder offset targets that CameraOffsetHandler eases
 * toward each frame. Saving is debounced through a tick countdown, and the bindings are static
 * fields that stay null until registration.
 */
package com.belromex.efshoulder;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.config.ClientConfig;

/**
 * Shoulder camera key bindings.
 *
 * <p>Registers the efshoulder category and its bindings on the mod bus, then applies them on the forge bus
 * once per client tick: the offset keys move {@link CameraOffsetHandler}'s targets within the configured
 * bounds, {@code swap} mirrors the shoulder side, {@code reset} restores the defaults and {@code coupling}
 * toggles head coupling.</p>
 *
 * <p>Targets are written to {@code OFFSET_X/Y/Z} only after the keys have been idle for
 * {@link #SAVE_DELAY_TICKS} ticks.</p>
 */
public final class CameraKeys {

    /** EpicFight camera slots the pin overrides while {@code overrideEf} is on: centered, default zoom. */
    private static final int EF_H = 0, EF_V = 0, EF_ZOOM = 6;

    private static final String CATEGORY = "key.categories.efshoulder";
    /**
     * Null until ModBus.onRegister runs; ForgeBus.onTick tests only swap, so all nine must be
     * assigned together.
     */
    private static KeyMapping swap, right, left, up, down, zoomIn, zoomOut, reset, coupling;

    private static KeyMapping key(String name, int defaultKey) {
        return new KeyMapping("key.efshoulder." + name, InputConstants.Type.KEYSYM, defaultKey, CATEGORY);
    }

    @Mod.EventBusSubscriber(modid = "efshoulder", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void onRegister(RegisterKeyMappingsEvent event) {
            // GLFW key codes; -1 leaves the binding unbound.
            swap = key("swap", 327);
            left = key("left", 263);
            right = key("right", 262);
            up = key("up", 266);
            down = key("down", 267);
            zoomIn = key("zoom_in", 265);
            zoomOut = key("zoom_out", 264);
            reset = key("reset", -1);
            coupling = key("coupling", -1);
            // A new binding has to be added to this array as well as assigned above.
            for (KeyMapping k : new KeyMapping[]{swap, left, right, up, down, zoomIn, zoomOut, reset, coupling}) {
                event.register(k);
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "efshoulder", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeBus {
        @SubscribeEvent
        public static void onTick(TickEvent.ClientTickEvent event) {
            // Ticks can arrive before key registration; swap stands in for all bindings since they
            // are assigned together.
            if (swap == null) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // Start of tick: lock-on target upkeep first, then the cast head-couple.
            if (event.phase == TickEvent.Phase.START) {
                LockOnTargeting.tick();
                preCast();
                return;
            }
            CastCompat.rotEndTick(mc.f_91074_);

            pinEpicFightCamera();
            // Coupling is reconciled on every end tick, even with a screen open, so a lock-on or
            // cast that ends behind a menu still releases it.
            tickCoupling();

            // While mc.f_91080_ is set, no keys are read and the save countdown is frozen, so a
            // pending save waits until it clears.
            if (mc.f_91080_ != null) return;

            // Local copies let the clamp and the countdown apply once to the combined result of
            // all keys this tick.
            double step = OffsetConfig.step;
            double x = CameraOffsetHandler.targetX;
            double y = CameraOffsetHandler.targetY;
            double z = CameraOffsetHandler.targetZ;
            boolean changed = false;

            // Held keys repeat every tick: with step 0.05, holding left for 10 ticks moves x from
            // 0.5 to 1.0 before clamping, and left with right held together cancel.
            if (left.m_90857_()) { x += step; changed = true; }
            if (right.m_90857_()) { x -= step; changed = true; }
            if (up.m_90857_()) { y += step; changed = true; }
            if (down.m_90857_()) { y -= step; changed = true; }
            if (zoomIn.m_90857_()) { z -= step; changed = true; }
            if (zoomOut.m_90857_()) { z += step; changed = true; }
            // Each queued press flips the side once, so two presses in the same tick leave x
            // unchanged (0.5 becomes -0.5, then 0.5).
            while (swap.m_90859_()) { x = -x; changed = true; }
            // Runs after the offset keys and swap, so a reset overrides anything they changed this
            // tick.
            while (reset.m_90859_()) {
                x = OffsetConfig.DEFAULT_X.get();
                y = OffsetConfig.DEFAULT_Y.get();
                z = OffsetConfig.DEFAULT_Z.get();
                changed = true;
            }
            // Coupling does not set changed: it is persisted immediately on its own, and it
            // neither restarts the offset countdown nor shows the offset message.
            while (coupling.m_90859_()) {
                boolean on = !OffsetConfig.coupled;
                OffsetConfig.coupled = on;
                OffsetConfig.COUPLED.set(on);
                OffsetConfig.COUPLED.save();
                applyCoupling(on);
                mc.f_91074_.m_5661_(Component.m_237115_(on ? "efshoulder.msg.coupled" : "efshoulder.msg.decoupled"), true);
            }

            if (changed) {
                // Clamping happens only on a change, so an out-of-range target seeded from config
                // stays as is until the next key press.
                x = Mth.m_14008_(x, OffsetConfig.MIN_X.get(), OffsetConfig.MAX_X.get());
                y = Mth.m_14008_(y, OffsetConfig.MIN_Y.get(), OffsetConfig.MAX_Y.get());
                z = Mth.m_14008_(z, OffsetConfig.MIN_Z.get(), OffsetConfig.MAX_Z.get());
                CameraOffsetHandler.targetX = x;
                CameraOffsetHandler.targetY = y;
                CameraOffsetHandler.targetZ = z;
                // Every change restarts the countdown. Idle ticks then see it at 20, 19, ... 0,
                // and the decrement from 0 to -1 on the 21st idle tick triggers one save, after
                // which -1 keeps it quiet.
                saveCountdown = SAVE_DELAY_TICKS;
                mc.f_91074_.m_5661_(Component.m_237110_("efshoulder.msg.offset",
                        String.format("%.3f", x), String.format("%.3f", y), String.format("%.3f", z)), true);
            } else if (saveCountdown >= 0 && --saveCountdown < 0) {
                save();
            }
        }
    }

    /**
     * Holds EpicFight's own camera at centered, default zoom, and its camera mode, lock-on range, quick shift
     * and perspective toggle mode at the values from {@link OffsetConfig}, while {@code overrideEf} is on;
     * changes made in-game are reverted on the next tick.
     *
     * <p>Writes the config only on value change, so steady state never touches the file.</p>
     */
    private static void pinEpicFightCamera() {
        if (!OffsetConfig.overrideEf) return;
        boolean dirty = false;
        if (ClientConfig.cameraHorizontalLocation != EF_H) { ClientConfig.cameraHorizontalLocation = EF_H; dirty = true; }
        if (ClientConfig.cameraVerticalLocation != EF_V) { ClientConfig.cameraVerticalLocation = EF_V; dirty = true; }
        if (ClientConfig.cameraZoom != EF_ZOOM) { ClientConfig.cameraZoom = EF_ZOOM; dirty = true; }
        if (ClientConfig.cameraMode != OffsetConfig.efCameraMode) { ClientConfig.cameraMode = OffsetConfig.efCameraMode; dirty = true; }
        if (ClientConfig.lockOnRange != OffsetConfig.efLockOnRange) { ClientConfig.lockOnRange = OffsetConfig.efLockOnRange; dirty = true; }
        if (ClientConfig.lockOnQuickShift != OffsetConfig.efQuickShift) { ClientConfig.lockOnQuickShift = OffsetConfig.efQuickShift; dirty = true; }
        if (ClientConfig.cameraPerspectiveToggleMode != OffsetConfig.efToggleMode) { ClientConfig.cameraPerspectiveToggleMode = OffsetConfig.efToggleMode; dirty = true; }
        // Reaching here means at least one field was reverted; all seven config values are set
        // together so the stored spec matches the pinned state.
        if (!dirty) return;
        try {
            ClientConfig.CAMERA_HORIZONTAL_LOCATION.set(EF_H);
            ClientConfig.CAMERA_VERTICAL_LOCATION.set(EF_V);
            ClientConfig.CAMERA_ZOOM.set(EF_ZOOM);
            ClientConfig.CAMERA_MODE.set(OffsetConfig.efCameraMode);
            ClientConfig.LOCK_ON_RANGE.set(OffsetConfig.efLockOnRange);
            ClientConfig.LOCK_ON_QUICK_SHIFT.set(OffsetConfig.efQuickShift);
            ClientConfig.CAMERA_PERSPECTIVE_TOGGLE_MODE.set(OffsetConfig.efToggleMode);
            // One save writes the whole spec.
            ClientConfig.CAMERA_ZOOM.save();
        } catch (Exception ignored) {
            // config not available; the in-memory values stay pinned
        }
    }

    /**
     * At the start of the tick, while {@code coupleWhileCasting} is on, not locked on and a cast is under way,
     * turns coupling on and faces the crosshair. In first person it only notes the cast to {@link CastCompat}.
     */
    private static void preCast() {
        if (!OffsetConfig.coupleWhileCasting) return;
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        // Lock-on owns coupling, or no cast is under way.
        if (api.isLockingOnTarget() || !CastCompat.update()) return;
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) { CastCompat.noteFirstPerson(); return; }
        // Switched only when off, so an already coupled camera gets no repeated call.
        if (!api.getCouplingState()) {
            api.setCouplingState(true);
        }
        CastCompat.faceCrosshair();
    }

    /**
     * Coupling state of the last tick: whether lock-on was active and whether a cast held coupling.
     * {@link #tickCoupling()} enables coupling while the coupling toggle ({@link OffsetConfig#coupled}) or a cast
     * ({@link OffsetConfig#coupleWhileCasting}) asks for it and lock-on is not active. With the toggle off it
     * disables coupling on the tick a lock-on or a cast ends.
     */
    private static boolean lastLocked, wasCasting;
    private static void tickCoupling() {
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        boolean locked = api.isLockingOnTarget();
        boolean toggled = OffsetConfig.coupled;
        boolean cast = OffsetConfig.coupleWhileCasting && !locked && CastCompat.isCasting();
        // Example with the toggle off and coupleWhileCasting on: a cast starts and coupling is
        // turned on; on the tick the cast ends, wasCasting is true and cast is false, so it is
        // turned off.
        if ((toggled || cast) && !locked && !api.getCouplingState()) {
            api.setCouplingState(true);
        } else if (!toggled && ((lastLocked && !locked) || (wasCasting && !cast))) {
            api.setCouplingState(false);
        }
        // Stored after the decision, so the next tick can detect a cast or lock-on ending.
        wasCasting = cast;
        lastLocked = locked;
    }

    /** Mirrors the user's coupling preference to EpicFight. */
    private static void applyCoupling(boolean want) {
        // Runs as soon as the toggle flips; tickCoupling may turn coupling back on in a later tick
        // while a cast asks for it.
        EpicFightCameraAPI.getInstance().setCouplingState(want);
    }

    /** Persists the current targets to {@code OFFSET_X/Y/Z}. */
    private static void save() {
        try {
            OffsetConfig.OFFSET_X.set(CameraOffsetHandler.targetX);
            OffsetConfig.OFFSET_Y.set(CameraOffsetHandler.targetY);
            OffsetConfig.OFFSET_Z.set(CameraOffsetHandler.targetZ);
            OffsetConfig.OFFSET_Z.save();
        } catch (Exception ignored) {
            // config not available; retried after the next adjustment
        }
    }

    /**
     * Counted only on idle end ticks with no screen open.
     */
    private static final int SAVE_DELAY_TICKS = 20;
    /**
     * -1 means no save pending; any value from 0 to 20 means one is.
     */
    private static int saveCountdown = -1;
    private CameraKeys() {}
}
