/*
 * Reports true only when the camera implements Bosses Rise's CameraInject and that interface says
 * a cinematic is playing; any other camera yields false.
 */
package com.belromex.efshoulder;

import net.minecraft.client.Camera;
import net.unusual.block_factorys_bosses.client.CameraInject;

/** Reads Block Factory's Bosses Rise cinematic flag through its {@link CameraInject} interface.
 *  The interface only exists when that mod is present, so its direct use is confined here. */
final class BossesRiseBridge {
    private BossesRiseBridge() {}

    /** True while Bosses Rise is rendering a cinematic through this camera. */
    static boolean isCinematic(Camera camera) {
        return camera instanceof CameraInject inject && inject.isCinematic();
    }
}
