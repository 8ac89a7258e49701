// Stand-in for Minecraft's LivingEntity (not the real one): a tick posts LivingTickEvent and runs only when not cancelled.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public class LivingEntity extends Entity {
    /** How many ticks ran, cancelled ones left out. */
    public int ticksRun;

    public LivingEntity(Level level, double x, double z) {
        super(level, x, z);
    }

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        ticksRun++;
    }
}
