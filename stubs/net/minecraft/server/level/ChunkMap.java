// Stand-in for Minecraft's ChunkMap (not the real one): the loaded chunks in a private map keyed by chunk position.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final Long2ObjectLinkedOpenHashMap<ChunkHolder> f_140130_ = new Long2ObjectLinkedOpenHashMap<>();

    LevelChunk load(int x, int z) {
        long key = (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
        return f_140130_.computeIfAbsent(key, k -> new ChunkHolder(new LevelChunk(new ChunkPos(x, z)))).m_140085_();
    }
}
