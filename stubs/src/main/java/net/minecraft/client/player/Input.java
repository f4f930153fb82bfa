// Stand-in for Minecraft's Input: this tick's movement impulses (forward, left), each -1..1.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
}
