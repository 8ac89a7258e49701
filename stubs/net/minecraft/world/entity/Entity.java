// Stand-in for Minecraft's Entity (not the real one): a place on the ground plane of a level, its tick and its removal.
// Made, it joins its level's entities, as the real one does when a level adds it.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Entity {
    public enum RemovalReason {
        DISCARDED
    }

    private final Level level;
    private final double x;
    private final double z;
    private boolean removed;

    protected Entity(Level level, double x, double z) {
        this.level = level;
        this.x = x;
        this.z = z;
        level.entities.add(this);
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dz = z - other.z;
        return dx * dx + dz * dz;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public abstract void m_8119_();

    public boolean m_213877_() {
        return removed;
    }

    public void m_142687_(RemovalReason reason) {
        removed = true;
        level.entities.remove(this);
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(z));
    }

    public double m_20185_() {
        return x;
    }

    public double m_20189_() {
        return z;
    }
}
