/*
 * Calls SprintGuard.dropBackwardSprint at the head of every Player aiStep, before any of that
 * method's own logic, but only for the client's LocalPlayer.
 */
package com.belromex.efshoulder.mixin;

import com.belromex.efshoulder.SprintGuard;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the backward-sprint guard at the start of the local player's {@code aiStep}.
 */
@Mixin(Player.class)
public abstract class PlayerAiStepSprintMixin {

    @Inject(method = "aiStep", at = @At("HEAD"))
    private void efshoulder$dropBackwardSprint(CallbackInfo ci) {
        // Other Player instances reach this injection too and are skipped by the instanceof check.
        if ((Object) this instanceof LocalPlayer self) SprintGuard.dropBackwardSprint(self);
    }
}
