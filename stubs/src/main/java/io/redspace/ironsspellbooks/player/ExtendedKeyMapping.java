// Stand-in for Iron's Spellbooks' ExtendedKeyMapping: its key binding type.
package io.redspace.ironsspellbooks.player;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public class ExtendedKeyMapping extends KeyMapping {
    public ExtendedKeyMapping(String name, int key) {
        super(name, InputConstants.Type.KEYSYM, key, "key.irons_spellbooks.group");
    }
}
