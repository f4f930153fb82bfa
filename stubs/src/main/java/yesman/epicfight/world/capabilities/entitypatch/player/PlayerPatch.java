// Stand-in for Epic Fight's PlayerPatch: a player's data, with battle mode.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    public boolean battleMode;

    public PlayerPatch(T original) {
        super(original);
    }

    public boolean isEpicFightMode() {
        return battleMode;
    }
}
