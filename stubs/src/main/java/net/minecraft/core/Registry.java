// Stand-in for Minecraft's Registry: ids of registered things.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public void register(ResourceLocation id, T value) {
        keys.put(value, id);
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        // An unregistered value gives null here. Minecraft's built-in item and entity type
        // registries are defaulted and give their default key instead.
        return keys.get(value);
    }
}
