// Stand-in for Minecraft's BlockPos (not the real one): a block's x and z, all the mod reads of it.
package net.minecraft.core;

public record BlockPos(int m_123341_, int m_123343_) {
}
