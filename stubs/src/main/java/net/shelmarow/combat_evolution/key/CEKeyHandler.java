// Stand-in for Combat Evolution's key handler: its execution key asks for an execution on the looked-at entity.
package net.shelmarow.combat_evolution.key;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.shelmarow.combat_evolution.execution.ExecutionHandler;

public final class CEKeyHandler {
    private CEKeyHandler() {}

    /** The execution key was pressed. */
    public static boolean onKeyInput() {
        Player player = Minecraft.m_91087_().f_91074_;
        return player != null && ExecutionHandler.execute(ExecutionHandler.getEntityLookedAt(player, ExecutionHandler.EXECUTION_DISTANCE));
    }
}
