// Stand-in for Minecraft's ChunkAccess (not the real one): its position and whether it is unsaved.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    private final ChunkPos pos;
    /** A chunk made anew, with no file to load it from, has not been saved. */
    private boolean unsaved = true;

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public boolean m_6344_() {
        return unsaved;
    }

    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public ChunkPos m_7697_() {
        return pos;
    }
}
