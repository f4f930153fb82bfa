/*
 * Chooses the client-side lock-on target. pick gets Epic Fight's camera API, the current target
 * and a focusability test. It gathers living entities that are visible, in range and on screen,
 * then takes the nearest one on the view ray or, if none is on it, the one closest in angle.
 * setIgnored builds the ignore list that isIgnored consults, with one cached verdict per entity
 * type. pressed, pickRan and tick work as a pair: a key press sets a flag that the pick hook
 * clears, and the next tick reports any press whose pick never ran. tick also runs, once, the
 * Better Lock On detection that rangeOf and applied depend on.
 */
package com.belromex.efshoulder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import yesman.epicfight.api.client.camera.EpicFightCameraAPI;
import yesman.epicfight.api.utils.math.MathUtils;

/**
 * Own lock-on target pick along the camera's or the player's view, the ignoredEntities list,
 * the Better Lock On range and aim joint bridge, and one-time diagnostics.
 */
public final class LockOnTargeting {

    private static final Logger LOGGER = LogManager.getLogger("efshoulder");
    private static final String NONE = "";
    /** Candidate summary length in the pick log. */
    private static final int LOGGED_CANDIDATES = 5;

    /**
     * Set by the first arm() call and never reset, so detection and the settings log happen once.
     */
    private static boolean armed;
    /**
     * Written by arm() and turned off for good when a Better Lock On call throws. It stays false
     * until the first tick, so any pick before then uses Epic Fight's range.
     */
    private static boolean bloEnabled;
    private static boolean pickFailedLogged;
    /** Set on a lock-on key press, cleared when the pick hook runs or on the next tick. */
    private static volatile boolean awaitingPick;
    /** Entries from {@code ignoredEntities}, lowercased; {@code *} matches any run of characters. */
    private static volatile List<Glob> ignored = List.of();
    /** Entity type -> first matching entry (or none). Cleared only by setIgnored. */
    private static final Map<EntityType<?>, String> ignoreCache = new ConcurrentHashMap<>();
    /** Ids already logged as not lockable, so each one is logged only once. */
    private static final Set<String> loggedIgnored = ConcurrentHashMap.newKeySet();
    /**
     * Turns on at the first isIgnored call, so the line confirming that the hook is reached is
     * logged once.
     */
    private static volatile boolean predicateHookSeen;

    private LockOnTargeting() {}

    /** One ignoredEntities entry and its pattern over the full registry id. */
    private record Glob(String text, Pattern pattern) {}

    /** One lockable target with everything scoring needs. */
    private static final class Candidate {
        final LivingEntity entity;
        /** Distance to where the ray enters the box (0 from inside), NaN when the ray misses it. */
        double rayDistance = Double.NaN;
        /**
         * Degrees, from angleTo. It decides the winner only when no candidate is on the ray.
         */
        double angle;
        /**
         * Distance from the ray origin to the box center. Only describe shows it; it never affects
         * the choice.
         */
        double distance;

        Candidate(LivingEntity entity) {
            this.entity = entity;
        }

        boolean onRay() {
            return !Double.isNaN(rayDistance);
        }
    }

    /** Rebuild the ignore list from the config and invalidate the verdict cache. */
    static void setIgnored(List<? extends String> entries) {
        List<Glob> globs = new ArrayList<>();
        for (String raw : entries) {
            // Entries are lowercased so they can be compared with registry ids, which are
            // lowercase.
            String text = raw == null ? "" : raw.trim().toLowerCase();
            if (text.isEmpty()) continue;
            // Such an entry is still kept. Matching runs against the whole namespaced id, so the
            // entry can only equal an id that has no namespace part.
            if (!text.contains(":") && !text.contains("*")) {
                LOGGER.warn("[efshoulder][lockon] ignoredEntities entry '{}' has no namespace and no '*': it only matches an entity type literally called '{}'. Use e.g. 'modid:name' or '*{}*'.", raw, text, text);
            }
            // Each '*' turns into '.*' between quoted literal parts. For example, '*zombie*'
            // splits into "", "zombie", "" and matches minecraft:zombie_villager. The -1 limit
            // keeps the empty parts at each end, so leading and trailing stars survive.
            StringBuilder regex = new StringBuilder();
            for (String part : text.split("\\*", -1)) {
                if (regex.length() > 0) regex.append(".*");
                regex.append(Pattern.quote(part));
            }
            globs.add(new Glob(text, Pattern.compile(regex.toString())));
        }
        // The immutable list is published in one volatile write. The verdict cache and the logged
        // set are then cleared, so nothing decided under the old list is kept.
        ignored = List.copyOf(globs);
        ignoreCache.clear();
        loggedIgnored.clear();
    }

    /** First ignoredEntities pattern that matches the entity's registry id, or null. */
    private static String ignoredBy(Entity entity) {
        // The volatile list is read once, so the whole lookup works on a single snapshot.
        List<Glob> list = ignored;
        if (list.isEmpty()) return null;
        // The cache key is the entity type rather than the entity, so every mob of a type shares
        // one scan of the patterns.
        String hit = ignoreCache.computeIfAbsent(entity.m_6095_(), type -> {
            // matches() must cover the full namespaced id. An entry 'zombie' therefore does not
            // match minecraft:zombie.
            String id = String.valueOf(BuiltInRegistries.f_256780_.m_7981_(type));
            for (Glob glob : list) {
                if (glob.pattern.matcher(id).matches()) return glob.text;
            }
            return NONE; // cache the miss too
        });
        return hit.isEmpty() ? null : hit;
    }

    /** Whether the entity matches the ignore list; read by Epic Fight's lock-on test. */
    public static boolean isIgnored(Entity entity) {
        if (!predicateHookSeen) {
            predicateHookSeen = true;
            LOGGER.info("[efshoulder][lockon] ignore-list hook is active (Epic Fight's lock-on test reached it)");
        }
        String entry = ignoredBy(entity);
        if (entry == null) return false;
        // This logs only with debugLockOn. add() returns false for an id already in the set, so
        // each type is logged once until setIgnored clears it.
        if (OffsetConfig.debugLockOn
                && loggedIgnored.add(String.valueOf(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())))) {
            LOGGER.info("[efshoulder][lockon] not lockable: {} (matches ignoredEntities entry '{}')", BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()), entry);
        }
        return true;
    }

    /**
     * Per client tick: arms the one-time notices and reports a lock-on key press whose pick
     * hook never ran, either because a target was locked without it or because nothing was found.
     */
    public static void tick() {
        // After their first run, both arm calls return at once.
        arm();
        armExecution();
        // A press still pending here means no pickRan() came between pressed() and this tick.
        if (awaitingPick) {
            awaitingPick = false;
            EpicFightCameraAPI api = EpicFightCameraAPI.getInstance();
            LivingEntity target = api.getFocusingEntity();
            // A lock while the flag is still set means the target was chosen without this class's
            // pick, and that always gets a warning. An empty result is logged only with
            // debugLockOn.
            if (api.isLockingOnTarget() && target != null) {
                LOGGER.warn("[efshoulder][lockon] lock-on started on {} but the target pick hook did not run: another injection on setNextLockOnTarget ran first or the hook is not applied; the target is Epic Fight's / Better Lock On's own choice", BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()));
            } else if (OffsetConfig.debugLockOn) {
                LOGGER.info("[efshoulder][lockon] lock-on key pressed but nothing was locked on to (no target found)");
            }
        }
    }

    /** Marks the press. The pick (when it comes) disarms the alarm. */
    public static void pressed() {
        awaitingPick = true;
    }

    /** Clears the pending press once the pick hook has run. */
    public static void pickRan() {
        awaitingPick = false;
    }

    /** Once per client: where CombatEvolution's execution target choice stands in this process. */
    private static boolean executionArmed;

    /**
     * Logs once whether CombatEvolution is loaded and, if it is, whether each of its two classes
     * carries the marker. It only reports; it changes no behavior.
     */
    private static void armExecution() {
        if (executionArmed) return;
        executionArmed = true;
        if (!ModList.get().isLoaded("combat_evolution")) {
            LOGGER.info("[efshoulder][exec] armed: combatEvolution=absent (execution target choice skipped)");
            return;
        }
        LOGGER.info("[efshoulder][exec] armed: combatEvolution=FOUND preferAimedTarget={} serverHook={} keyHook={}",
                OffsetConfig.executionPreferAimed,
                hookState("net.shelmarow.combat_evolution.execution.ExecutionHandler"),
                hookState("net.shelmarow.combat_evolution.key.CEKeyHandler"));
    }

    /** Whether CombatEvolution's class carries the mixin's marker interface (load without init). */
    private static String hookState(String className) {
        try {
            // Passing false loads the class without running its static initializers.
            Class<?> type = Class.forName(className, false, LockOnTargeting.class.getClassLoader());
            return ExecutionHookMarker.class.isAssignableFrom(type)
                    ? "APPLIED" : "NOT APPLIED (execution target choice inactive here)";
        } catch (Throwable t) {
            LOGGER.warn("[efshoulder][exec] could not look up {} ({})", className, t.toString(), t);
            return "UNKNOWN";
        }
    }

    /**
     * Once, on the first tick: detects Better Lock On and whether the target hook is applied,
     * and logs the lock-on settings.
     */
    private static void arm() {
        if (armed) return;
        armed = true;
        bloEnabled = ModList.get().isLoaded("betterlockon");
        // The log treats an API instance carrying TargetHookMarker as the sign that the target
        // hook is applied.
        boolean hook = EpicFightCameraAPI.getInstance() instanceof TargetHookMarker;
        LOGGER.info("[efshoulder][lockon] armed: priority={} targetMixin={} betterLockOn={} ignoredEntities={}",
                OffsetConfig.lockOnPriority,
                hook ? "APPLIED" : "NOT APPLIED (lock-on target choice and ignore list are inactive)",
                bloEnabled ? "FOUND (its select distance and joint choice are used)"
                        : "absent (Epic Fight's own range is used)",
                ignored.stream().map(Glob::text).toList());
    }

    /**
     * The own pick. Returns the entity to lock on (null: nothing found or the pick could not
     * run, Epic Fight then keeps its own choice) and feeds the decision log from the
     * candidates it evaluated on the way.
     */
    public static LivingEntity pick(Minecraft mc, EpicFightCameraAPI api, LivingEntity current, Predicate<Entity> focusable) {
        LocalPlayer player = mc.f_91074_;
        // A null return leaves Epic Fight's own choice in place, for example when there is no
        // player or no level yet.
        if (player == null || mc.f_91073_ == null) return null;
        LockOnPriority mode = OffsetConfig.lockOnPriority;
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 camPos = camera.m_90583_();
        Vec3 origin;
        Vec3 dir;
        // Only LOOK casts from the eyes. CROSSHAIR and DEFAULT both cast from the camera position
        // along its look vector.
        if (mode == LockOnPriority.LOOK) {
            origin = player.m_146892_();
            dir = player.m_20252_(1.0F);
        } else {
            origin = camPos;
            dir = new Vec3(camera.m_253058_());
        }
        // rangeOf is used both for the candidate bounds and for the ray length.
        double range = rangeOf(api);
        Frustum frustum = mc.f_91060_.getFrustum();
        List<Candidate> candidates = new ArrayList<>();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            // The current target is never a candidate, so the pick returns a different entity or
            // null.
            if (!(entity instanceof LivingEntity living) || !focusable.test(entity) || entity == current) continue;
            // Same team as the player: not a target.
            if (entity.m_5647_() != null && entity.m_5647_() == player.m_5647_()) continue;
            // The bound is range squared, so the test needs no square root.
            if (entity.m_20280_(player) >= range * range) continue;
            // Must be visible to the player within range.
            if (!MathUtils.canBeSeen(entity, player, range)) continue;
            // Must be inside the view frustum, unless m_20365_ holds for the player.
            if (!mc.m_91290_().m_114397_(entity, frustum, camPos.f_82479_, camPos.f_82480_, camPos.f_82481_)
                    && !entity.m_20365_(player)) continue;
            Candidate c = new Candidate(living);
            // Measured from the ray origin, which is the camera or the eyes depending on the mode.
            c.distance = origin.m_82554_(entity.m_20191_().m_82399_());
            c.angle = angleTo(origin, dir, living);
            // The box is grown by m_6143_() plus 0.15 on every side before the ray test.
            AABB box = entity.m_20191_().m_82400_(entity.m_6143_() + 0.15);
            // The segment reaches range + 8 from the origin. A box whose near face lies up to 8
            // blocks beyond range can still register, because the range test above measures from
            // the player and not from the origin.
            Optional<Vec3> hit = box.m_82371_(origin, origin.m_82549_(dir.m_82490_(range + 8.0)));
            if (hit.isPresent()) c.rayDistance = origin.m_82554_(hit.get());
            else if (box.m_82390_(origin)) c.rayDistance = 0.0;
            candidates.add(c);
        }
        if (candidates.isEmpty()) {
            logPick(mode, range, candidates, null, null);
            return null;
        }
        // The nearest entity hit by the ray wins; with none on the ray, the smallest angle
        // to the view direction.
        Candidate best = candidates.stream().filter(Candidate::onRay)
                .min(Comparator.comparingDouble(c -> c.rayDistance)).orElse(null);
        String via = "ray";
        if (best == null) {
            // candidates is not empty here, so this min always finds one.
            best = candidates.stream().min(Comparator.comparingDouble(c -> c.angle)).orElse(null);
            via = "closest to " + (mode == LockOnPriority.LOOK ? "gaze" : "crosshair");
        }
        logPick(mode, range, candidates, best, via);
        return best == null ? null : best.entity;
    }

    /** Lock-on range: Better Lock On's select distance when present, Epic Fight's own otherwise. */
    private static double rangeOf(EpicFightCameraAPI api) {
        // If Better Lock On is absent or was turned off after a failure, Epic Fight's pick range
        // is used.
        if (bloEnabled) {
            try {
                return BetterLockOnBridge.selectDistance();
            } catch (Throwable t) {
                // Turning the flag off also stops applied(), so one failure disables both parts of
                // the bridge for the session.
                bloEnabled = false;
                LOGGER.warn("[efshoulder][lockon] Better Lock On select distance unavailable ({}); using Epic Fight's lock-on range", t.toString(), t);
            }
        }
        return api.getFocusingEntityPickRange();
    }

    /**
     * Smallest angle in degrees between the view direction and the target's center, eyes or
     * feet; 0 when the origin sits on one of those points.
     */
    private static double angleTo(Vec3 origin, Vec3 dir, LivingEntity entity) {
        // The direction is normalized so the dot product with a unit vector gives the cosine.
        Vec3 unit = dir.m_82541_();
        double best = Double.MAX_VALUE;
        for (Vec3 p : new Vec3[]{entity.m_20191_().m_82399_(), entity.m_146892_(), entity.m_20182_()}) {
            Vec3 to = p.m_82546_(origin);
            // A point closer than 0.001 (squared length under 1e-6) has no direction, so it counts
            // as dead center.
            if (to.m_82556_() < 1.0E-6) return 0.0;
            // The value is clamped because rounding can push it just past ±1, where acos would
            // return NaN. Example: with dir (0,0,1) and the center at offset (1,0,1), cos is about
            // 0.707, giving 45 degrees.
            double cos = Math.max(-1.0, Math.min(1.0, unit.m_82526_(to.m_82541_())));
            best = Math.min(best, Math.toDegrees(Math.acos(cos)));
        }
        return best;
    }

    /**
     * Lets Better Lock On choose its aim joint for the locked target; on failure the bridge
     * is turned off for the session.
     */
    public static void applied(LivingEntity target) {
        // This does nothing while bloEnabled is false, which includes every call before the first
        // tick.
        if (!bloEnabled) return;
        try {
            int joint = BetterLockOnBridge.applyJoint(target);
            // Only a joint index other than 0 is logged.
            if (OffsetConfig.debugLockOn && joint != 0) {
                LOGGER.info("[efshoulder][lockon] Better Lock On aim joint index {}", joint);
            }
        } catch (Throwable t) {
            bloEnabled = false;
            LOGGER.warn("[efshoulder][lockon] Better Lock On joint choice failed ({}); skipped for this session", t.toString(), t);
        }
    }

    /** A pick attempt threw: Epic Fight keeps its own choice, reported once. */
    public static void failed(Throwable t) {
        // The flag is never reset, so only the first failure is logged, with its stack trace.
        // Later failures pass silently.
        if (!pickFailedLogged) {
            pickFailedLogged = true;
            LOGGER.warn("[efshoulder][lockon] target pick failed ({}); Epic Fight's own choice is used", t.toString(), t);
        }
    }

    /** One line per pick: mode, range, winner with angle and hit distance, runners-up behind. */
    private static void logPick(LockOnPriority mode, double range, List<Candidate> candidates,
                                Candidate best, String via) {
        // With debugging off, a pick costs no string building.
        if (!OffsetConfig.debugLockOn) return;
        if (best == null) {
            LOGGER.info("[efshoulder][lockon] pick mode={} range={}: no candidate (visible, in range, on screen, not ignored) -> Epic Fight's own choice is used",
                    mode, String.format("%.1f", range));
            return;
        }
        StringBuilder others = new StringBuilder();
        // Runners-up are ordered with ray hits first by hit distance, then off-ray ones by angle,
        // at 1000 plus the angle. A ray hit at 4.0 sorts as 4.0, and an off-ray candidate at 15
        // degrees sorts as 1015. Only the first LOGGED_CANDIDATES are listed.
        candidates.stream()
                .filter(c -> c != best)
                .sorted(Comparator.comparingDouble(c -> c.onRay() ? c.rayDistance : 1000.0 + c.angle))
                .limit(LOGGED_CANDIDATES)
                .forEach(c -> others.append(others.length() == 0 ? NONE : ", ").append(describe(c)));
        LOGGER.info("[efshoulder][lockon] pick mode={} range={} candidates={} -> {} via {} | others: {}",
                mode, String.format("%.1f", range), candidates.size(), describe(best), via, others.length() == 0 ? "none" : others);
    }

    /**
     * Gives, for example, minecraft:zombie(angle=3.2 ray=5.1 dist=5.6). The ray part is left out
     * for off-ray candidates.
     */
    private static String describe(Candidate c) {
        return BuiltInRegistries.f_256780_.m_7981_(c.entity.m_6095_())
                + "(angle=" + String.format("%.1f", c.angle)
                + (c.onRay() ? " ray=" + String.format("%.1f", c.rayDistance) : "")
                + " dist=" + String.format("%.1f", c.distance) + ")";
    }
}
