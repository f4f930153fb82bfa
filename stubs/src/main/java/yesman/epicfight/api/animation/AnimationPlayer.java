// Stand-in for Epic Fight's AnimationPlayer: plays one animation.
package yesman.epicfight.api.animation;

public class AnimationPlayer {
    StaticAnimation animation = StaticAnimation.BIPED_IDLE;

    public StaticAnimation getRealAnimation() {
        return animation;
    }
}
