// Stand-in for Epic Fight's LivingEntityPatch: its data on a living entity (armature, animator, target).
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Armature;

public class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
    private final Animator animator = new Animator();
    protected LivingEntity target;

    public LivingEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() { return original; }
    public Armature getArmature() { return Armature.BIPED; }
    public Animator getAnimator() { return animator; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }

    /** Whether an animation holds the entity, and whether it may turn. */
    public EntityState getEntityState() {
        boolean inaction = animator.getPlayerFor(null).getRealAnimation().inaction();
        return new EntityState(inaction, inaction);
    }

    public record EntityState(boolean inaction, boolean turningLocked) {}
}
