// Stand-in for Minecraft's LevelChunk (not the real one): a loaded chunk and its block entities by position.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(ChunkPos pos) {
        super(pos);
    }

    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }
}
