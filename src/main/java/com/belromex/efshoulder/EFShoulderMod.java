package com.belromex.efshoulder;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Shifts Epic Fight's third-person camera to an over-the-shoulder offset.
 *
 * <p>The offset is applied only while Epic Fight's third-person camera is in use
 * (see {@link CameraOffsetHandler}).</p>
 */
@Mod("efshoulder")
public class EFShoulderMod {
    public static final String MOD_ID = "efshoulder";

    public EFShoulderMod() {
        // Client-side settings, registered as a CLIENT config.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, OffsetConfig.SPEC);
    }
}
