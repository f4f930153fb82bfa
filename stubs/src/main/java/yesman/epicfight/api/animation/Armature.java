// Stand-in for Epic Fight's Armature: a humanoid's named joints.
package yesman.epicfight.api.animation;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public class Armature {
    public static final Armature BIPED = new Armature(List.of(
            new Joint("Root", 0, new Vec3(0, 0, 0)), new Joint("Torso", 1, new Vec3(0, 0.75, 0)),
            new Joint("Chest", 2, new Vec3(0, 1.2, 0)), new Joint("Head", 3, new Vec3(0, 1.6, 0)),
            new Joint("Hand_R", 4, new Vec3(-0.35, 0.9, 0.2)), new Joint("Hand_L", 5, new Vec3(0.35, 0.9, 0.2))));

    private final List<Joint> joints;

    public Armature(List<Joint> joints) {
        this.joints = joints;
    }

    /** The joint of that name (case-insensitive), or null. */
    public Joint searchJointByName(String name) {
        return joints.stream().filter(j -> j.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
