// Stand-in for Minecraft's Mth: the maths helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** lerp (double) */
    public static double m_14139_(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** lerp (float) */
    public static float m_14179_(float t, float a, float b) {
        return a + t * (b - a);
    }

    /** wrapDegrees: into [-180, 180) */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** rotLerp: the shorter way round */
    public static float m_14189_(float t, float a, float b) {
        return a + t * m_14177_(b - a);
    }

    /** atan2 */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }
}
