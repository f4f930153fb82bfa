/*
 * Replaces the target lookup in Combat Evolution's key-input handler with ExecutionTargeting.pick,
 * so executions started from a key press pick their target the same way as the tryExecute path in
 * ExecutionHandlerMixin.
 */
package com.belromex.efshoulder.mixin;

import com.belromex.efshoulder.ExecutionHookMarker;
import com.belromex.efshoulder.ExecutionTargeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.shelmarow.combat_evolution.key.CEKeyHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Execution targeting for Combat Evolution's key input: redirects its
 * {@code getEntityLookedAt} lookup to our own execution target pick.
 */
@Mixin(value = CEKeyHandler.class, remap = false)
public abstract class CEKeyHandlerMixin implements ExecutionHookMarker {

    /**
     * With require = 0, Mixin skips this redirect if the call is not found, instead of failing.
     */
    @Redirect(method = "onKeyInput", at = @At(value = "INVOKE", target = "Lnet/shelmarow/combat_evolution/execution/ExecutionHandler;getEntityLookedAt(Lnet/minecraft/world/entity/player/Player;D)Lnet/minecraft/world/entity/LivingEntity;"), require = 0)
    private static LivingEntity efshoulder$executionTarget(Player player, double maxDistance) {
        // The arguments pass through unchanged, and the original getEntityLookedAt is never
        // called. Whatever pick returns, including null, becomes the handler's target.
        return ExecutionTargeting.pick(player, maxDistance);
    }
}
