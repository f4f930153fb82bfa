// Stand-in for Epic Fight's Animator: the entity's base animation player.
package yesman.epicfight.api.animation;

public class Animator {
    private final AnimationPlayer base = new AnimationPlayer();

    /** The player running that animation; the base player for null. */
    public AnimationPlayer getPlayerFor(StaticAnimation animation) {
        return animation == null || animation == base.animation ? base : null;
    }

    public void playAnimation(StaticAnimation animation) {
        base.animation = animation;
    }
}
