// Stand-in for Minecraft's ItemEntity (not the real one): a dropped stack whose age grows by one each tick.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    public int age;

    public ItemEntity(Level level, double x, double z, ItemStack stack) {
        super(level, x, z);
        this.stack = stack;
    }

    public ItemStack m_32055_() {
        return stack;
    }

    public int m_32059_() {
        return age;
    }

    @Override
    public void m_8119_() {
        age++;
    }
}
