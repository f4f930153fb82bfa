/*
 * Defines the client config spec in a static initializer and mirrors most of its values into plain
 * static fields, so hot paths read a field instead of calling get() on the spec. Values are
 * grouped into offset, limits, adjust, coupling, debug, lockOn, execution and epicfight sections.
 * The static block also seeds several mirrors with the same defaults given to the spec, so they
 * hold those values until refresh() first runs. The nested Reload subscriber calls refresh()
 * whenever a config event belongs to this spec. refresh() also passes the ignored-entity patterns
 * on to LockOnTargeting instead of caching them here.
 */
package com.belromex.efshoulder;

import java.util.List;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import yesman.epicfight.config.ClientConfig;

/**
 * Client config of the shoulder camera: offsets, limits, coupling, lock-on, execution,
 * debug and Epic Fight camera settings, with a cached copy of the values that is
 * refreshed whenever the config is loaded or reloaded.
 */
public final class OffsetConfig {
    /**
     * Built last in the static block; Reload compares a config's spec against this instance by
     * identity to decide whether to refresh.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * The offset, default and limit values have no cached mirror fields, so callers read them
     * straight from the spec with get().
     */
    public static final ForgeConfigSpec.DoubleValue OFFSET_X, OFFSET_Y, OFFSET_Z;
    public static final ForgeConfigSpec.DoubleValue DEFAULT_X, DEFAULT_Y, DEFAULT_Z;
    /**
     * Each bound is range-checked on its own, within -64..64 for x and y and 0..64 for z; the spec
     * does not relate a min to its max.
     */
    public static final ForgeConfigSpec.DoubleValue MIN_X, MAX_X, MIN_Y, MAX_Y, MIN_Z, MAX_Z;
    public static final ForgeConfigSpec.BooleanValue COUPLED;
    public static final ForgeConfigSpec.BooleanValue VANILLA_SPRINT_WHEN_COUPLED;
    public static final ForgeConfigSpec.BooleanValue DEBUG_FACING;
    public static final ForgeConfigSpec.BooleanValue KEEP_LOCK_ON_ON_PERSPECTIVE_CHANGE;
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOCK_ON, DEBUG_EXECUTION;
    public static final ForgeConfigSpec.EnumValue<LockOnPriority> LOCK_ON_PRIORITY;
    public static final ForgeConfigSpec.BooleanValue EXECUTION_PREFER_AIMED;
    /**
     * The list is not mirrored below; refresh() hands it to LockOnTargeting.setIgnored each time
     * the config loads or reloads.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> IGNORED_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue COUPLE_WHILE_CASTING;
    public static final ForgeConfigSpec.BooleanValue AIM_AT_CROSSHAIR_POINT;
    public static final ForgeConfigSpec.DoubleValue AIM_RANGE;
    public static final ForgeConfigSpec.BooleanValue HOLD_AIM_AFTER_EPIC_FIGHT;
    public static final ForgeConfigSpec.BooleanValue DEBUG_CAST_ROTATION;
    public static final ForgeConfigSpec.BooleanValue OVERRIDE_EF;

    /**
     * Mirrored into step and smoothSpeed, which are seeded to the same 0.025 and 12.0 defaults
     * before the first refresh.
     */
    public static final ForgeConfigSpec.DoubleValue STEP, SMOOTH_SPEED;

    /**
     * These use Epic Fight's own ClientConfig enum types, so the values can be assigned to Epic
     * Fight's settings without any conversion.
     */
    public static final ForgeConfigSpec.EnumValue<ClientConfig.TPSType> EF_CAMERA_MODE;
    public static final ForgeConfigSpec.IntValue EF_LOCK_ON_RANGE;
    public static final ForgeConfigSpec.BooleanValue EF_QUICK_SHIFT;
    public static final ForgeConfigSpec.EnumValue<ClientConfig.CameraPerspectiveToggleMode> EF_TOGGLE_MODE;

    // Cached values, refreshed from the spec on config load / reload.
    public static boolean coupled;
    /**
     * Of these, coupled, efQuickShift, debugFacing, debugCastRotation, debugLockOn and
     * debugExecution are not seeded in the static block and stay at Java's default false until
     * refresh() runs, which matches their spec defaults.
     */
    public static boolean overrideEf, vanillaSprintWhenCoupled, efQuickShift, debugFacing, debugCastRotation, coupleWhileCasting, aimAtCrosshairPoint, holdAimAfterEpicFight, debugLockOn, debugExecution, executionPreferAimed;
    public static LockOnPriority lockOnPriority;
    public static double aimRange;
    public static double step, smoothSpeed;
    public static int efLockOnRange;
    public static ClientConfig.TPSType efCameraMode;
    public static ClientConfig.CameraPerspectiveToggleMode efToggleMode;

    static {
        // Each push/pop pair opens and closes a config section, so keys are stored under their
        // section, for example offset.offsetX and limits.minZ.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // The current offsets are stored in the config itself, so the adjusted values persist; the
        // default* values only set what the reset key returns to.
        b.push("offset");
        OFFSET_X = b.comment("Current camera x-offset (negative = right shoulder). Changed in-game by the key bindings.")
                .defineInRange("offsetX", -0.975, -64.0, 64.0);
        OFFSET_Y = b.comment("Current camera y-offset.")
                .defineInRange("offsetY", 0.15, -64.0, 64.0);
        OFFSET_Z = b.comment("Current camera distance behind the player.")
                .defineInRange("offsetZ", 2.775, 0.0, 64.0);
        DEFAULT_X = b.comment("Value the 'reset' key returns x to.")
                .defineInRange("defaultX", -0.975, -64.0, 64.0);
        DEFAULT_Y = b.comment("Value the 'reset' key returns y to.")
                .defineInRange("defaultY", 0.15, -64.0, 64.0);
        DEFAULT_Z = b.comment("Value the 'reset' key returns z to.")
                .defineInRange("defaultZ", 2.775, 0.0, 64.0);
        b.pop();

        b.push("limits");
        MIN_X = b.defineInRange("minX", -8.0, -64.0, 64.0);
        MAX_X = b.defineInRange("maxX", 8.0, -64.0, 64.0);
        MIN_Y = b.defineInRange("minY", -4.0, -64.0, 64.0);
        MAX_Y = b.defineInRange("maxY", 6.0, -64.0, 64.0);
        MIN_Z = b.defineInRange("minZ", 0.5, 0.0, 64.0);
        MAX_Z = b.defineInRange("maxZ", 12.0, 0.0, 64.0);
        b.pop();

        b.push("adjust");
        // Worked number: at the default 0.025 per tick, holding an adjust key for 20 ticks moves
        // the offset 0.5 blocks.
        STEP = b.comment("Blocks moved per tick while an adjust key is held (Shoulder Surfing's default is 0.025).")
                .defineInRange("step", 0.025, 0.001, 1.0);
        SMOOTH_SPEED = b.comment("How fast the camera glides to a new offset (higher = snappier).")
                .defineInRange("smoothSpeed", 12.0, 1.0, 100.0);
        b.pop();

        b.push("coupling");
        // Mirrored into coupled, which SprintGuard checks before it enforces the forward-only
        // sprint rule.
        COUPLED = b.comment("Camera coupling: true = the player always faces where the camera looks. False = Epic Fight's default decoupled camera. Has no effect while locked on.")
                .define("coupled", false);
        VANILLA_SPRINT_WHEN_COUPLED = b.comment("While coupled (and not locked on), sprint only with forward input like vanilla. Better Lock On lets you sprint in any direction in Epic Fight's third-person camera, which makes a coupled character run backwards / sideways while playing the forward-run animation. Has no effect when coupling is off or while locked on.")
                .define("vanillaSprintWhenCoupled", true);
        COUPLE_WHILE_CASTING = b.comment("While casting an Iron's Spellbooks spell (and while its cast / quick-cast key or the use key with a spell item is held) the character faces the crosshair like with camera coupling, even when coupling is off, so the spell goes where you aim. Coupling returns to its normal state afterwards. Has no effect while locked on or without Iron's Spellbooks.")
                .define("coupleWhileCasting", true);
        AIM_AT_CROSSHAIR_POINT = b.comment("While casting, the character looks from its eyes at the point under the crosshair (like Shoulder Surfing) instead of in the same direction as the camera. The camera sits beside the player, so the plain camera direction passes next to the crosshair target and spells miss it. Needs coupleWhileCasting.")
                .define("aimAtCrosshairPoint", true);
        // Range 8..1024 blocks; values written outside it are corrected by Forge to the nearest
        // bound.
        AIM_RANGE = b.comment("How far (in blocks) the crosshair ray reaches when looking for the aim point while casting. When nothing is hit within this range the character looks at the far end of the ray. Lower it if far-away aiming feels off; raise it for long-range spells. Needs aimAtCrosshairPoint.")
                .defineInRange("aimRange", 128.0, 8.0, 1024.0);
        HOLD_AIM_AFTER_EPIC_FIGHT = b.comment("While casting in third person Epic Fight turns the character toward its own idea of the crosshair direction at the end of every tick, a degree or so away from this mod's aim, which made the head shake slightly. When true this mod puts its aim back after Epic Fight's turn (large turns, like an attack or dodge, are left alone). Needs coupleWhileCasting.")
                .define("holdAimAfterEpicFight", true);
        b.pop();

        b.push("debug");
        DEBUG_FACING = b.comment("Log one line to latest.log whenever the facing of the character (camera / movement direction) or the sprint state changes while moving. Prefix: [efshoulder][face]. Read-only diagnostic.")
                .define("logFacing", false);
        DEBUG_CAST_ROTATION = b.comment("While casting in third person, log how much the character's rotation is changed during each tick by other code after this mod turned it to the crosshair (a cause of a small head shake). One summary line per cast, prefix [efshoulder][castrot]. Read-only diagnostic.")
                .define("logCastRotation", false);
        DEBUG_LOCK_ON = b.comment("Log one line per lock-on key press with the candidates and the one picked, and one line per entity type skipped by ignoredEntities. Prefix [efshoulder][lockon]. Read-only diagnostic.")
                .define("logLockOn", false);
        DEBUG_EXECUTION = b.comment("Log the target chosen for a Combat Evolution execution when it changes, next to what Combat Evolution's own look-direction choice would have been (client and server side). Prefix [efshoulder][exec]. Read-only diagnostic.")
                .define("logExecution", false);
        b.pop();

        b.push("lockOn");
        // Unlike the settings around it, this one has no mirror field, so its value is only
        // available by calling get() on the spec.
        KEEP_LOCK_ON_ON_PERSPECTIVE_CHANGE = b.comment("Epic Fight releases lock-on when you press F5 and the camera leaves third-person-back (e.g. back to first person). When true the lock-on is kept instead. Set to false for Epic Fight's original behaviour.")
                .define("keepLockOnWhenChangingPerspective", true);
        LOCK_ON_PRIORITY = b.comment("Which entity the lock-on key picks when several are around. CROSSHAIR = the entity under the crosshair (camera view), else the one closest to the crosshair. LOOK = the entity the character is looking at (ray from its eyes), else the one closest to its gaze. DEFAULT = Epic Fight / Better Lock On's own choice (the entity closest to the screen centre horizontally). Only used when the key starts a lock-on; switching targets while locked on is unchanged.")
                .defineEnum("targetPriority", LockOnPriority.CROSSHAIR);
        // The default list holds the single pattern "*firebolt*"; the validator accepts only
        // String elements.
        IGNORED_ENTITIES = b.comment("Entity types that are never locked on to. Entity type ids, e.g. \"minecraft:armor_stand\"; '*' matches any text, so \"irons_spellbooks:*\" is every Iron's Spellbooks entity and \"*firebolt*\" any id containing firebolt. Applies to the lock-on key, the soft target under the crosshair and target switching. With [debug] logLockOn on, latest.log shows the id of every candidate and of every entity that was skipped, so ids can be copied from there.")
                .defineList("ignoredEntities", List.of("*firebolt*"), o -> o instanceof String);
        b.pop();

        b.push("execution");
        EXECUTION_PREFER_AIMED = b.comment("Combat Evolution executions (finishing a staggered enemy). Combat Evolution takes the nearest enemy along the character's own look direction within 4 blocks, so another enemy standing in front of the staggered one made the execution fail even with the crosshair on the staggered one. When true the staggered enemy Epic Fight has as the player's target (lock-on target, or else what the crosshair is on) is used, then any staggered enemy along the look direction, and only then Combat Evolution's own choice. Needs Combat Evolution; has no effect without it.")
                .define("preferAimedTarget", true);
        b.pop();

        b.push("epicfight");
        // When false, the epicfight values below are still loaded and mirrored, but are not meant
        // to be applied.
        OVERRIDE_EF = b.comment("When true this mod owns Epic Fight's camera settings: Epic Fight's camera horizontal/vertical/zoom are pinned to neutral values (our offsets replace them) and the settings below are forced onto Epic Fight every tick, so its options screen / config file cannot change them. Set to false to leave all Epic Fight camera settings alone.")
                .define("overrideEpicFightCamera", true);
        EF_CAMERA_MODE = b.comment("Epic Fight camera_mode. ALWAYS is required for the always-on third-person camera.")
                .defineEnum("cameraMode", ClientConfig.TPSType.ALWAYS);
        // The default of 25 is also the upper bound, so this setting can only lower the lock-on
        // range, down to 5.
        EF_LOCK_ON_RANGE = b.defineInRange("lockOnRange", 25, 5, 25);
        EF_QUICK_SHIFT = b.define("lockOnQuickShift", false);
        EF_TOGGLE_MODE = b.defineEnum("cameraPerspectiveToggleMode",
                ClientConfig.CameraPerspectiveToggleMode.SKIP_THIRD_PERSON_FRONT);
        b.pop();

        // The spec must be built after every define call, because values defined later would not
        // belong to it.
        SPEC = b.build();
        // These seeds must stay equal to the defaults defined above; if a default changes here
        // alone, readers would see the old value until the first refresh.
        coupleWhileCasting = true;
        aimAtCrosshairPoint = true;
        holdAimAfterEpicFight = true;
        executionPreferAimed = true;
        lockOnPriority = LockOnPriority.CROSSHAIR;
        aimRange = 128.0;
        step = 0.025; smoothSpeed = 12.0; efLockOnRange = 25;
        efCameraMode = ClientConfig.TPSType.ALWAYS; efToggleMode = ClientConfig.CameraPerspectiveToggleMode.SKIP_THIRD_PERSON_FRONT;
        overrideEf = true; vanillaSprintWhenCoupled = true;
    }

    /**
     * Copies every mirrored value from the spec. It must only run after the spec is loaded,
     * because Forge's get() throws before that, which is why Reload calls it from the config
     * event.
     */
    public static void refresh() {
        coupled = COUPLED.get();
        overrideEf = OVERRIDE_EF.get();
        vanillaSprintWhenCoupled = VANILLA_SPRINT_WHEN_COUPLED.get();
        debugFacing = DEBUG_FACING.get();
        debugCastRotation = DEBUG_CAST_ROTATION.get();
        coupleWhileCasting = COUPLE_WHILE_CASTING.get();
        aimAtCrosshairPoint = AIM_AT_CROSSHAIR_POINT.get();
        aimRange = AIM_RANGE.get();
        holdAimAfterEpicFight = HOLD_AIM_AFTER_EPIC_FIGHT.get();
        debugLockOn = DEBUG_LOCK_ON.get();
        debugExecution = DEBUG_EXECUTION.get();
        executionPreferAimed = EXECUTION_PREFER_AIMED.get();
        lockOnPriority = LOCK_ON_PRIORITY.get();
        // Called on every refresh, so an edited ignore list takes effect on reload without a
        // restart.
        LockOnTargeting.setIgnored(IGNORED_ENTITIES.get());

        // The adjust and epicfight mirrors are refreshed last; they are independent of the values
        // above, so the order does not matter.
        step = STEP.get();
        smoothSpeed = SMOOTH_SPEED.get();
        efCameraMode = EF_CAMERA_MODE.get();
        efLockOnRange = EF_LOCK_ON_RANGE.get();
        efQuickShift = EF_QUICK_SHIFT.get();
        efToggleMode = EF_TOGGLE_MODE.get();
    }

    /**
     * Registered on the mod event bus and on the client side only, where config load and reload
     * events are posted.
     */
    @Mod.EventBusSubscriber(modid = "efshoulder", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Reload {
        @SubscribeEvent
        public static void onConfig(ModConfigEvent event) {
            // ModConfigEvent covers both the first load and later reloads; the identity check
            // skips events for any other config.
            if (event.getConfig().getSpec() == SPEC) refresh();
        }
    }

    /**
     * The class only holds static state, so it is never instantiated.
     */
    private OffsetConfig() {}
}
