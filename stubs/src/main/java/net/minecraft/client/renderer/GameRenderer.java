// Stand-in for Minecraft's GameRenderer: owns the main camera, which Block Factory's Bosses extends.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.unusual.block_factorys_bosses.client.CinematicCamera;

public class GameRenderer {
    private final Camera mainCamera = new CinematicCamera();

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }
}
