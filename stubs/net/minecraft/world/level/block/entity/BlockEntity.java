// Stand-in for Minecraft's BlockEntity (not the real one): whether it was removed.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
    protected boolean remove;

    public boolean m_58901_() {
        return remove;
    }
}
