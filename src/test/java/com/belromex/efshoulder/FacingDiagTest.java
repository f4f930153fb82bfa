/*
 * Checks that the facing diagnostic, turned on by logFacing, writes one line per steady state:
 * coupled with f_108567_ input, then decoupled with f_108566_ input, plus its armed line once.
 * count() counts the log lines that contain a text.
 */
package com.belromex.efshoulder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

/** Job 16: the facing diagnostic logs a state once it has held for 4 ticks, and once only. */
class FacingDiagTest {
    private static long count(String text) {
        return Game.log().lines().filter(l -> l.contains(text)).count();
    }

    @Test
    void logsEachSteadyStateOnce() {
        Game.start();
        Game.edit("logFacing", "true");
        LocalPlayer player = Game.mc.f_91074_;
        // Clicking the coupling binding switches coupling on before the f_108567_ input is set to
        // 1.
        Game.key("coupling").click();
        player.f_108618_.f_108567_ = 1.0F;
        Game.ticks(3);
        // After 3 ticks the state has not yet held for 4, so nothing is logged; 10 more ticks give
        // exactly one line.
        assertEquals(0, count("[efshoulder][face] tps="));
        Game.ticks(10);
        assertEquals(1, count("-> coupled: faces CAMERA as expected"));

        Game.key("coupling").click();
        player.f_108618_.f_108567_ = 0.0F;
        player.f_108618_.f_108566_ = 1.0F;
        Game.ticks(10);
        // With only f_108566_ set, keys, player yaw, model yaw and actual motion all read -90.
        assertEquals(1, count("keys=-90 playerYaw=-90 modelYaw=-90 actualMotion=-90 speed=0.10 -> decoupled: faces MOVEMENT-DIRECTION"));
        assertEquals(1, count("[efshoulder][face] armed: cameraApi=FOUND, playerPatch=FOUND"));
    }
}
