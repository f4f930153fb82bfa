/*
 * When a non-default lock-on priority is configured, this replaces Epic Fight's initial lock-on
 * pick with LockOnTargeting. It also removes ignored entities from the focusability check that
 * both pickers use. Switching lock-on from off to on clears the old focus and calls pressed. A
 * following setNextLockOnTarget with direction 0 then calls pickRan, then pick, then
 * setFocusingEntity, sendTargeting and applied, and cancels Epic Fight's own body. An exception, a
 * null pick or an empty focus instead lets Epic Fight's own logic run.
 */
package com.belromex.efshoulder.mixin;

import com.belromex.efshoulder.LockOnPriority;
import com.belromex.efshoulder.LockOnTargeting;
import com.belromex.efshoulder.OffsetConfig;
import com.belromex.efshoulder.TargetHookMarker;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;

/**
 * Lock-on targeting for EpicFight: substitutes our own target selection (and
 * ignore-list filtering) for EF's own lock-on pick in {@code setNextLockOnTarget}.
 */
@Mixin(value = EpicFightCameraAPI.class, priority = 500, remap = false)
public abstract class EpicFightTargetMixin implements TargetHookMarker {
    /**
     * These shadowed fields are Epic Fight's own state, so writing focusingEntity here changes
     * what Epic Fight itself sees.
     */
    @Shadow @Final private Minecraft minecraft;
    @Shadow private LivingEntity focusingEntity;
    @Shadow private boolean lockingOnTarget;

    @Shadow protected abstract boolean predicateFocusableEntity(Entity entity);
    @Shadow protected abstract void setFocusingEntity(LivingEntity entity);
    @Shadow protected abstract void sendTargeting(LivingEntity entity);

    /**
     * Returns true only where this mixin has been merged into EpicFightCameraAPI, so code that
     * checks TargetHookMarker can tell the hook is in place.
     */
    @Override
    public boolean efshoulder$hookApplied() {
        return true;
    }

    @Inject(method = "predicateFocusableEntity", at = @At("RETURN"), cancellable = true, require = 0)
    private void efshoulder$ignoreEntity(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() && LockOnTargeting.isIgnored(entity)) {
            cir.setReturnValue(false);
        }
    }

    /** When lock-on is switched on under a non-default priority, drop the stale
     *  focused entity so the pick below starts fresh, and record the press. */
    @Inject(method = "setLockOn(Z)V", at = @At("HEAD"), require = 0)
    private void efshoulder$freshPick(boolean lockOn, CallbackInfo ci) {
        // This fires only on the off-to-on transition. A lock-on that is already active keeps its
        // current focus.
        if (lockOn && !lockingOnTarget && focusingEntity != null
                && OffsetConfig.lockOnPriority != LockOnPriority.DEFAULT) {
            focusingEntity = null;
        }
        // Unlike the clearing step above, this does not need an existing focus, so every fresh
        // press under a non-default priority is recorded.
        if (lockOn && !lockingOnTarget && OffsetConfig.lockOnPriority != LockOnPriority.DEFAULT) {
            LockOnTargeting.pressed();
        }
    }

    @Inject(method = "setNextLockOnTarget(IZZ)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void efshoulder$pickTarget(int direction, boolean necessarilyLockingOn, boolean sendChange, CallbackInfoReturnable<Boolean> cir) {
        // Cycling to another target (direction not 0) and the DEFAULT priority always use Epic
        // Fight's unmodified logic.
        if (direction != 0 || OffsetConfig.lockOnPriority == LockOnPriority.DEFAULT) return;
        // Our pick replaces EF's; on failure or no result EF's own logic runs instead.
        if (lockingOnTarget || !necessarilyLockingOn) {
            LockOnTargeting.pickRan();
            LivingEntity picked;
            // Any Throwable is caught and reported through failed, and returning without a value
            // then falls through to Epic Fight's pick.
            try {
                picked = LockOnTargeting.pick(this.minecraft, (EpicFightCameraAPI)(Object)this, this.focusingEntity, this::predicateFocusableEntity);
            } catch (Throwable t) {
                LockOnTargeting.failed(t);
                return;
            }
            if (picked == null) return;
            this.setFocusingEntity(picked);
            // The focus is read again after the setter instead of assuming it took the picked
            // entity; if it is null, Epic Fight's logic runs.
            if (this.focusingEntity == null) return;
            if (sendChange) this.sendTargeting(this.focusingEntity);
            LockOnTargeting.applied(picked);
            // Setting the return value cancels the rest of Epic Fight's method, which then reports
            // success.
            cir.setReturnValue(true);
        }
    }
}
