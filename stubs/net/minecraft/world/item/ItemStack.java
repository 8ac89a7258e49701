// Stand-in for Minecraft's ItemStack (not the real one): an item by name, its tag, count and max stack size.
package net.minecraft.world.item;

import java.util.Objects;

public class ItemStack {
    private final String item;
    private final int maxStackSize;
    private int count;
    public String tag;

    public ItemStack(String item, int count, int maxStackSize) {
        this.item = item;
        this.count = count;
        this.maxStackSize = maxStackSize;
    }

    public boolean m_41619_() {
        return count <= 0;
    }

    public int m_41613_() {
        return count;
    }

    public int m_41741_() {
        return maxStackSize;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public static boolean m_41728_(ItemStack a, ItemStack b) {
        return a.item.equals(b.item) && Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
