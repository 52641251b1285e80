// Stand-in for Minecraft's AbstractContainerMenu: data slots, and broadcastChanges sending the changed ones.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<Integer> remoteValues = new ArrayList<>();
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected static void checkContainerDataCount(ContainerData data, int expected) {
        if (data.getCount() < expected) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + expected);
        }
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSlots.add(new DataSlot(data, i));
            remoteValues.add(null);
        }
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Called on the client when the server sends a data slot. */
    public void setData(int slot, int value) {
        dataSlots.get(slot).data().set(dataSlots.get(slot).index(), value);
    }

    /** Sends each slot whose value the remote side has not seen; without a remote side, nothing is sent. */
    public void broadcastChanges() {
        // Only data slots are compared here; Minecraft's menu also compares its item slots and the
        // carried stack before sending them.
        if (synchronizer == null) {
            return;
        }
        for (int slot = 0; slot < dataSlots.size(); slot++) {
            int value = dataSlots.get(slot).data().get(dataSlots.get(slot).index());
            if (!Objects.equals(remoteValues.get(slot), value)) {
                remoteValues.set(slot, value);
                synchronizer.sendDataChange(this, slot, value);
            }
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    private record DataSlot(ContainerData data, int index) {
    }
}
