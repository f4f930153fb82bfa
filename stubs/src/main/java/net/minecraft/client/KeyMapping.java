// Stand-in for Minecraft's KeyMapping: a named key binding, held or clicked.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int defaultKey, String category) {
        this.name = name;
        this.category = category;
    }

    /** getName */
    public String m_90860_() { return name; }
    /** getCategory */
    public String m_90858_() { return category; }
    /** isDown */
    public boolean m_90857_() { return down; }

    /** setDown; pressing also counts one click, as a key press does. */
    public void m_7249_(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** One press and release. */
    public void click() {
        m_7249_(true);
        m_7249_(false);
    }
}
