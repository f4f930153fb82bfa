// Stand-in for Epic Fight's Joint: a named joint of an armature, at a height and forward offset on the model.
package yesman.epicfight.api.animation;

import net.minecraft.world.phys.Vec3;

public record Joint(String name, int id, Vec3 local) {
    public int getId() {
        return id;
    }
}
