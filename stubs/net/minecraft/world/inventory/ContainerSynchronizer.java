// Stand-in for Minecraft's ContainerSynchronizer: where a server menu sends its changed data slots.
package net.minecraft.world.inventory;

@FunctionalInterface
public interface ContainerSynchronizer {
    /**
     * Only data changes; Minecraft's synchronizer also sends slot and carried items.
     */
    void sendDataChange(AbstractContainerMenu menu, int slot, int value);
}
