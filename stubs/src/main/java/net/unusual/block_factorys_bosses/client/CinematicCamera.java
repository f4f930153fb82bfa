// Stand-in for the game's camera as Block Factory's Bosses extends it with its CameraInject flag.
package net.unusual.block_factorys_bosses.client;

import net.minecraft.client.Camera;

public class CinematicCamera extends Camera implements CameraInject {
    /** Set while one of its cinematics plays through this camera. */
    public boolean cinematic;

    @Override
    public boolean isCinematic() {
        return cinematic;
    }
}
