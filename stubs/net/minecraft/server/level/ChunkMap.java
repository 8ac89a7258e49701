// Stand-in for Minecraft's ChunkMap (not the real one): the loaded chunks in a private map keyed by chunk position,
// and a private save that writes an unsaved chunk to its storage (here a list) and marks it saved.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final Long2ObjectLinkedOpenHashMap<ChunkHolder> f_140130_ = new Long2ObjectLinkedOpenHashMap<>();
    /** The chunks written, in the order they were written. */
    public final List<ChunkAccess> written = new ArrayList<>();

    LevelChunk load(int x, int z) {
        long key = (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
        return f_140130_.computeIfAbsent(key, k -> new ChunkHolder(new LevelChunk(new ChunkPos(x, z)))).m_140085_();
    }

    private boolean m_140258_(ChunkAccess chunk) {
        if (!chunk.m_6344_()) return false;
        chunk.m_8092_(false);
        written.add(chunk);
        return true;
    }
}
