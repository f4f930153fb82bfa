// Stand-in for Epic Fight's MathUtils: line of sight within a range.
package yesman.epicfight.api.utils.math;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class MathUtils {
    private MathUtils() {}

    /** The target's eyes are within range of the viewer's and no block stands between them. */
    public static boolean canBeSeen(Entity target, LivingEntity viewer, double range) {
        Vec3 from = viewer.m_146892_(), to = target.m_146892_();
        return from.m_82557_(to) <= range * range && viewer.m_9236_().m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer)).m_6662_() == HitResult.Type.MISS;
    }
}
