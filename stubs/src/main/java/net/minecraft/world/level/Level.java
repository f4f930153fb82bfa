// Stand-in for Minecraft's Level: solid unit blocks, the entities in it and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    private final boolean clientSide;
    public final Set<BlockPos> solid = new HashSet<>();
    protected final List<Entity> entities = new ArrayList<>();
    public long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        return entities.add(entity);
    }

    public boolean isSolid(int x, int y, int z) {
        return solid.contains(new BlockPos(x, y, z));
    }

    /** getEntities: every entity but {@code except} whose box meets {@code box}. */
    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.removed && e.m_20191_().intersects(box)) found.add(e);
        }
        return found;
    }

    /** clip: the first solid block face the ray meets, or a miss at its end. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 best = null;
        double bestSq = Double.MAX_VALUE;
        AABB span = new AABB(ctx.from, ctx.to).m_82400_(1.0);
        // Every solid position counts as a full unit cube and fluids never stop the ray, whatever
        // the ClipContext asks; Minecraft's clip follows block shapes and the fluid mode.
        for (BlockPos p : solid) {
            if (p.x() + 1 < span.minX || p.x() > span.maxX || p.y() + 1 < span.minY || p.y() > span.maxY
                    || p.z() + 1 < span.minZ || p.z() > span.maxZ) continue;
            AABB cube = new AABB(p.x(), p.y(), p.z(), p.x() + 1, p.y() + 1, p.z() + 1);
            Optional<Vec3> hit = cube.m_82371_(ctx.from, ctx.to);
            Vec3 at = hit.orElse(cube.m_82390_(ctx.from) ? ctx.from : null);
            if (at != null && at.m_82557_(ctx.from) < bestSq) {
                best = at;
                bestSq = at.m_82557_(ctx.from);
            }
        }
        return best == null ? new BlockHitResult(ctx.to, true) : new BlockHitResult(best, false);
    }
}
