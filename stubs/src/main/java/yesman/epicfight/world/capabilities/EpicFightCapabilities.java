// Stand-in for Epic Fight's capabilities: the patch each living entity carries.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {}

    /** Gives an entity its patch in place of the default one. */
    public static void attach(LivingEntity entity, LivingEntityPatch<?> patch) {
        PATCHES.put(entity, patch);
    }

    /** The entity's patch when it is of that class; living entities get theirs on first use. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        if (!(entity instanceof LivingEntity living)) return null;
        LivingEntityPatch<?> patch = PATCHES.computeIfAbsent(living, e -> e instanceof LocalPlayer p ? new LocalPlayerPatch(p)
                : e instanceof Player p ? new PlayerPatch<>(p) : new LivingEntityPatch<>(living));
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
