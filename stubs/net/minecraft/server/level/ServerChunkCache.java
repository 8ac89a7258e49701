// Stand-in for Minecraft's ServerChunkCache (not the real one): it holds the level's ChunkMap.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap f_8325_ = new ChunkMap();
}
