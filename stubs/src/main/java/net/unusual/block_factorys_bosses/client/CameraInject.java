// Stand-in for Block Factory's Bosses' CameraInject: the flag its camera carries while a cinematic plays.
package net.unusual.block_factorys_bosses.client;

public interface CameraInject {
    boolean isCinematic();
}
