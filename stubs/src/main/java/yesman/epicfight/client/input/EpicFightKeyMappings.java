// Stand-in for Epic Fight's key bindings: its lock-on key.
package yesman.epicfight.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public final class EpicFightKeyMappings {
    public static final KeyMapping LOCK_ON = new KeyMapping("key.epicfight.lock_on", InputConstants.Type.KEYSYM, 79, "key.epicfight.combat");

    private EpicFightKeyMappings() {}
}
