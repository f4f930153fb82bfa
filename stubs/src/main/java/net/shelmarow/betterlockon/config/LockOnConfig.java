// Stand-in for Better Lock On's config: its target select distance, and its comma-separated name lists.
package net.shelmarow.betterlockon.config;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class LockOnConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue MAX_TARGET_SELECT_DISTANCE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        MAX_TARGET_SELECT_DISTANCE = b.defineInRange("maxTargetSelectDistance", 32.0, 4.0, 128.0);
        SPEC = b.build();
    }

    private LockOnConfig() {}

    /** "a, b,c" -> [a, b, c]; empty entries dropped. */
    public static List<String> parseList(String text) {
        return Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }
}
