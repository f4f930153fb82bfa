// Stand-in for Forge's ModList: answers which mod ids the loader loaded.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private Set<String> loaded = Set.of();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Set once by the loader. */
    public void setLoadedMods(Collection<String> modIds) {
        loaded = Set.copyOf(modIds);
    }
}
