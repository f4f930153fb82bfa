// Stand-in for Minecraft's CompoundTag: named string values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    /**
     * Only string values are held here; Minecraft's CompoundTag holds tags of every kind.
     */
    private final Map<String, String> values = new LinkedHashMap<>();

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** getString: "" when absent */
    public String m_128461_(String key) {
        return values.getOrDefault(key, "");
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public CompoundTag copy() {
        CompoundTag tag = new CompoundTag();
        tag.values.putAll(values);
        return tag;
    }
}
