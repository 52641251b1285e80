// Stand-in for Minecraft's ItemStack: one item, count left out.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    @Nullable
    private final Item item;

    public ItemStack(@Nullable Item item) {
        this.item = item;
    }

    @Nullable
    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null;
    }
}
