// Stand-in for Minecraft's ProjectileUtil: the nearest entity a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /**
     * getEntityHitResult: among the entities in {@code box} (other than the shooter) that pass the
     * filter, the one whose box, grown by its pick radius, the segment enters first within
     * {@code maxDistSqr}; an entity whose box holds the start counts at distance 0.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter,
                                           double maxDistSqr) {
        double best = maxDistSqr;
        EntityHitResult result = null;
        for (Entity e : shooter.m_9236_().m_45933_(shooter, box)) {
            if (!filter.test(e)) continue;
            AABB hitbox = e.m_20191_().m_82400_(e.m_6143_());
            Optional<Vec3> hit = hitbox.m_82371_(from, to);
            if (hitbox.m_82390_(from)) {
                if (best >= 0.0) {
                    result = new EntityHitResult(e, hit.orElse(from));
                    best = 0.0;
                }
            } else if (hit.isPresent()) {
                double d = from.m_82557_(hit.get());
                if (d < best || best == 0.0 && result == null) {
                    result = new EntityHitResult(e, hit.get());
                    best = d;
                }
            }
        }
        return result;
    }
}
