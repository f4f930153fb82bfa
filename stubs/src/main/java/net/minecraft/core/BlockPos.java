// Stand-in for Minecraft's BlockPos: the unit cell of a block.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
