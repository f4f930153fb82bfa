// Stand-in for Iron's Spellbooks' client input: whether the use key is held.
package io.redspace.ironsspellbooks.player;

import net.minecraft.client.Minecraft;

public final class ClientInputEvents {
    private ClientInputEvents() {}

    public static boolean isUseKeyDown() {
        return Minecraft.m_91087_().f_91066_.keyUse.m_90857_();
    }
}
