// Stand-in for Epic Fight's LocalPlayerPatch: the client player's data; its target is the lock-on target.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Reads the lock-on target from the camera API, not the stored target field, and rotations
 * straight from the player.
 */
public class LocalPlayerPatch extends PlayerPatch<LocalPlayer> {
    public LocalPlayerPatch(LocalPlayer original) {
        super(original);
    }

    @Override
    public LivingEntity getTarget() {
        EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
        return api.isLockingOnTarget() ? api.getFocusingEntity() : null;
    }

    /** The model follows the body. */
    public float getModelYRot() {
        return original.f_20883_;
    }

    public float getYRot() {
        return original.m_146908_();
    }

    public float getAccurateYRot(float partialTick) {
        return Mth.m_14189_(partialTick, original.f_20884_, original.f_20883_);
    }
}
