// Stand-in for Epic Fight's StaticAnimation: an animation by id, and whether it holds the entity in action.
package yesman.epicfight.api.animation;

public record StaticAnimation(String id, boolean inaction) {
    public static final StaticAnimation BIPED_IDLE = new StaticAnimation("epicfight:biped/living/idle", false);
    public static final StaticAnimation BIPED_COMMON_NEUTRALIZED = new StaticAnimation("epicfight:biped/combat/neutralized", true);
}
