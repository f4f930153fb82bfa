// Stand-in for Minecraft's Component: a translatable text, shown through the loaded lang files.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** translatable */
    public static Component m_237115_(String key) {
        return new Component(key, new Object[0]);
    }

    /** translatable with arguments */
    public static Component m_237110_(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        String format = Language.getInstance().getOrDefault(key);
        try {
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }
}
