/*
 * Overrides the final result of the sprint-start impulse check whenever SprintGuard reports that
 * vanilla sprinting is active. The check is injected on return, so vanilla's own computation still
 * runs and is then replaced.
 */
package com.belromex.efshoulder.mixin;

import com.belromex.efshoulder.SprintGuard;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While vanilla sprinting is active, overrides the sprint-start impulse check:
 * under water any forward impulse suffices, otherwise the forward impulse must
 * reach 0.8.
 */
@Mixin(value = LocalPlayer.class, priority = 2000)
public abstract class LocalPlayerSprintMixin {

    @Inject(method = "hasEnoughImpulseToStartSprinting", at = @At("RETURN"), cancellable = true)
    private void efshoulder$vanillaStartSprint(CallbackInfoReturnable<Boolean> cir) {
        // When the guard is inactive, vanilla's result is left as it is.
        if (!SprintGuard.vanillaSprintActive()) return;
        LocalPlayer self = (LocalPlayer) (Object) this;
        Input input = self.f_108618_;
        // When m_5842_ is false, a forward impulse of 0.5 gives false and 0.8 gives true. When it
        // is true, 0.5 also gives true, because anything above 1.0E-5 passes.
        cir.setReturnValue(self.m_5842_() ? input.f_108567_ > 1.0E-5F : input.f_108567_ >= 0.8D);
    }
}
