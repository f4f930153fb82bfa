/*
 * Redirects the target lookup inside Combat Evolution's tryExecute to ExecutionTargeting.pick, the
 * same pick used for key input in CEKeyHandlerMixin.
 */
package com.belromex.efshoulder.mixin;

import com.belromex.efshoulder.ExecutionHookMarker;
import com.belromex.efshoulder.ExecutionTargeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.shelmarow.combat_evolution.execution.ExecutionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Execution targeting for Combat Evolution's {@code tryExecute}: redirects its
 * {@code getEntityLookedAt} lookup to our own execution target pick.
 * {@code require = 0} so a missing target falls through rather than breaking startup.
 */
@Mixin(value = ExecutionHandler.class, remap = false)
public abstract class ExecutionHandlerMixin implements ExecutionHookMarker {

    /**
     * Because no ordinal is given, every matching getEntityLookedAt call inside tryExecute goes
     * through this method.
     */
    @Redirect(method = "tryExecute", at = @At(value = "INVOKE", target = "Lnet/shelmarow/combat_evolution/execution/ExecutionHandler;getEntityLookedAt(Lnet/minecraft/world/entity/player/Player;D)Lnet/minecraft/world/entity/LivingEntity;"), require = 0)
    private static LivingEntity efshoulder$executionTarget(Player player, double maxDistance) {
        // The player and distance are forwarded unchanged, and the original lookup is not called,
        // so pick alone decides the target, null included.
        return ExecutionTargeting.pick(player, maxDistance);
    }
}
