// Stand-in for Minecraft's Player (not the real one): a living entity that its level lists among its players.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public Player(Level level, double x, double z) {
        super(level, x, z);
    }
}
