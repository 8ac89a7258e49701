// Stand-in for Minecraft's ChunkHolder (not the real one): it holds one loaded chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public record ChunkHolder(LevelChunk m_140085_) {
}
