// Stand-in for Minecraft's Team: entities on the same team are allies.
package net.minecraft.world.scores;

public class Team {
    public final String name;

    public Team(String name) {
        this.name = name;
    }
}
