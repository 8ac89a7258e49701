// Stand-in for Minecraft's ServerLevel (not the real one): its chunk cache, its entities and chunk lookup by position.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel() {
        super(false);
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public List<Entity> m_8583_() {
        return entities;
    }

    /** The chunk holding pos, loaded into the chunk map the first time it is asked for. */
    public LevelChunk m_46865_(BlockPos pos) {
        return chunkSource.f_8325_.load(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }
}
