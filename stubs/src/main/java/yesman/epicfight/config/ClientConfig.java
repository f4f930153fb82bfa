// Stand-in for Epic Fight's client config: its camera settings, as a spec and as the fields Epic Fight reads.
package yesman.epicfight.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Builds a Forge client spec with camera and lock-on sections; the plain static fields keep Java
 * defaults (zero, null, false) until a config event for this spec copies the values in, so reads
 * before loading see no settings.
 */
public final class ClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue CAMERA_HORIZONTAL_LOCATION, CAMERA_VERTICAL_LOCATION, CAMERA_ZOOM, LOCK_ON_RANGE;
    public static final ForgeConfigSpec.EnumValue<TPSType> CAMERA_MODE;
    public static final ForgeConfigSpec.BooleanValue LOCK_ON_QUICK_SHIFT;
    public static final ForgeConfigSpec.EnumValue<CameraPerspectiveToggleMode> CAMERA_PERSPECTIVE_TOGGLE_MODE;

    public static int cameraHorizontalLocation, cameraVerticalLocation, cameraZoom, lockOnRange;
    public static TPSType cameraMode;
    public static boolean lockOnQuickShift;
    public static CameraPerspectiveToggleMode cameraPerspectiveToggleMode;

    public enum TPSType { NEVER, ALWAYS }

    public enum CameraPerspectiveToggleMode { VANILLA, SKIP_THIRD_PERSON_FRONT }

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("camera");
        CAMERA_HORIZONTAL_LOCATION = b.defineInRange("horizontal_location", 4, -10, 10);
        CAMERA_VERTICAL_LOCATION = b.defineInRange("vertical_location", 0, -10, 10);
        CAMERA_ZOOM = b.defineInRange("zoom", 8, 2, 20);
        CAMERA_MODE = b.defineEnum("camera_mode", TPSType.ALWAYS);
        CAMERA_PERSPECTIVE_TOGGLE_MODE = b.defineEnum("perspective_toggle_mode", CameraPerspectiveToggleMode.VANILLA);
        b.pop();
        b.push("lock_on");
        LOCK_ON_RANGE = b.defineInRange("range", 20, 5, 50);
        LOCK_ON_QUICK_SHIFT = b.define("quick_shift", true);
        b.pop();
        SPEC = b.build();
    }

    private ClientConfig() {}

    @Mod.EventBusSubscriber(modid = "epicfight", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        @SubscribeEvent
        public static void onConfig(ModConfigEvent event) {
            if (event.getConfig().getSpec() != SPEC) return;
            cameraHorizontalLocation = CAMERA_HORIZONTAL_LOCATION.get();
            cameraVerticalLocation = CAMERA_VERTICAL_LOCATION.get();
            cameraZoom = CAMERA_ZOOM.get();
            cameraMode = CAMERA_MODE.get();
            cameraPerspectiveToggleMode = CAMERA_PERSPECTIVE_TOGGLE_MODE.get();
            lockOnRange = LOCK_ON_RANGE.get();
            lockOnQuickShift = LOCK_ON_QUICK_SHIFT.get();
        }
    }
}
