// Stand-in for Better Lock On's mod class: registers its client config.
package net.shelmarow.betterlockon;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.shelmarow.betterlockon.config.LockOnConfig;

@Mod("betterlockon")
public class BetterLockOn {
    public BetterLockOn() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, LockOnConfig.SPEC);
    }
}
