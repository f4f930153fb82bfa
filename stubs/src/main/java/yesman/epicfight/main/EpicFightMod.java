// Stand-in for Epic Fight's mod class: registers its client config.
package yesman.epicfight.main;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import yesman.epicfight.config.ClientConfig;

@Mod("epicfight")
public class EpicFightMod {
    public EpicFightMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }
}
