// Stand-in for Forge's ModLoadingContext: records the configs a mod registers while the loader constructs it.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId()));
    }

    /** Set by the loader around each mod constructor; null otherwise. */
    public void setActiveModId(String modId) {
        activeModId = modId;
    }

    /** Every config registered so far, in registration order; read by the loader. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }

    private String activeModId() {
        if (activeModId == null) throw new IllegalStateException("No mod is being constructed");
        return activeModId;
    }
}
