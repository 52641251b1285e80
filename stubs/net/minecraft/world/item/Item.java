// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    /** Item settings; this host keeps none of them. */
    public static class Properties {
    }
}
