/*
 * Container menu behind the generator screen. On the server it wraps the block entity: nine int
 * data slots read live values from it, and button ids sent to clickMenuButton become calls to its
 * setters. On the client it has no generator and uses plain SimpleContainerData, plus a
 * filter-name list set through setClientPlayerFilterNames. The getServer* methods read the
 * generator when one is present and the client copies otherwise.
 */
package dev.brabemex;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ShieldGeneratorMenu extends AbstractContainerMenu {
    /**
     * Button id layout: 0 to 4 are single actions, 10 upward sets a mode by id, 16 to 71 add the
     * nth online player, and 72 to 127 remove the nth; 16 + 56 = 72, so the add range ends where
     * remove begins.
     */
    public static final int BUTTON_RANGE_DOWN = 0;
    public static final int BUTTON_RANGE_UP = 1;
    public static final int BUTTON_TOGGLE_MOBS = 2;
    public static final int BUTTON_TOGGLE_PROJECTILES = 3;
    public static final int BUTTON_TOGGLE_BORDER = 4;
    public static final int BUTTON_SET_PLAYER_MODE_BASE = 10;
    public static final int BUTTON_ADD_DETECTED_PLAYER_BASE = 16;
    public static final int BUTTON_REMOVE_DETECTED_PLAYER_BASE = 72;
    public static final int MAX_DETECTED_PLAYERS = 56;

    /**
     * Data-slot indices; DATA_COUNT must equal the number of slots and the size of both data
     * backings.
     */
    private static final int DATA_RANGE = 0;
    private static final int DATA_MOUNTED = 1;
    private static final int DATA_ALLOW_MOBS = 2;
    private static final int DATA_ALLOW_PROJECTILES = 3;
    private static final int DATA_POWERED = 4;
    private static final int DATA_STRESS_UNITS = 5;
    private static final int DATA_PLAYER_MODE = 6;
    private static final int DATA_PLAYER_COUNT = 7;
    private static final int DATA_SHOW_BORDER = 8;
    private static final int DATA_COUNT = 9;

    @Nullable
    private final ShieldGeneratorBlockEntity generator;
    private final ContainerData data;
    private List<String> clientPlayerFilterNames = List.of();

    public ShieldGeneratorMenu(int containerId, Inventory playerInventory) {
        // Client-side constructor: no generator, and the synced slots land in plain storage.
        this(containerId, playerInventory, null, new SimpleContainerData(DATA_COUNT));
    }

    public ShieldGeneratorMenu(int containerId, Inventory playerInventory, ShieldGeneratorBlockEntity generator) {
        this(containerId, playerInventory, generator, createGeneratorData(generator));
    }

    private ShieldGeneratorMenu(int containerId,
            Inventory playerInventory,
            @Nullable ShieldGeneratorBlockEntity generator,
            ContainerData data) {
        super(BrabeMex.SHIELD_GENERATOR_MENU.get(), containerId);
        this.generator = generator;
        this.data = data;
        // Throws if the data has fewer than DATA_COUNT slots, before the slots are registered for
        // syncing.
        checkContainerDataCount(data, DATA_COUNT);
        addDataSlots(data);
    }

    private static ContainerData createGeneratorData(ShieldGeneratorBlockEntity generator) {
        // A read-only live view: every get recomputes from the generator, so broadcastChanges
        // sends current state, and the empty set means client values never flow back.
        return new ContainerData() {
            @Override
            public int get(int index) {
                return switch (index) {
                    case DATA_RANGE -> generator.getGroundRange();
                    case DATA_MOUNTED -> generator.isMounted() ? 1 : 0;
                    case DATA_ALLOW_MOBS -> generator.allowsMobs() ? 1 : 0;
                    case DATA_ALLOW_PROJECTILES -> generator.allowsProjectiles() ? 1 : 0;
                    case DATA_POWERED -> generator.isShieldPowered() ? 1 : 0;
                    // Taken from config, not from the block entity.
                    case DATA_STRESS_UNITS -> BrabeMexConfig.stressUnits();
                    case DATA_PLAYER_MODE -> generator.getPlayerAccessMode().id();
                    // Only the count travels in a data slot; the names themselves do not fit in
                    // int slots.
                    case DATA_PLAYER_COUNT -> generator.getPlayerFilterNames().size();
                    case DATA_SHOW_BORDER -> generator.showsBorder() ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return DATA_COUNT;
            }
        };
    }

    public int getRange() {
        return data.get(DATA_RANGE);
    }

    public boolean isMounted() {
        return data.get(DATA_MOUNTED) != 0;
    }

    public boolean allowsMobs() {
        return data.get(DATA_ALLOW_MOBS) != 0;
    }

    public boolean allowsProjectiles() {
        return data.get(DATA_ALLOW_PROJECTILES) != 0;
    }

    public boolean isPowered() {
        return data.get(DATA_POWERED) != 0;
    }

    public int getStressUnits() {
        return data.get(DATA_STRESS_UNITS);
    }

    public PlayerAccessMode getPlayerAccessMode() {
        return PlayerAccessMode.fromId(data.get(DATA_PLAYER_MODE));
    }

    public int getPlayerFilterCount() {
        return data.get(DATA_PLAYER_COUNT);
    }

    public boolean showsBorder() {
        return data.get(DATA_SHOW_BORDER) != 0;
    }

    public List<String> getClientPlayerFilterNames() {
        return clientPlayerFilterNames;
    }

    public void setClientPlayerMode(PlayerAccessMode mode) {
        // Only the client-side menu accepts these writes; with a generator present the server's
        // values stay authoritative.
        if (generator != null || mode == null) return;
        data.set(DATA_PLAYER_MODE, mode.id());
    }

    public void setClientPlayerFilterNames(List<String> names) {
        if (generator != null) return;
        // Keeps the count slot in step with the stored list so getPlayerFilterCount agrees with
        // it.
        data.set(DATA_PLAYER_COUNT, names.size());
        clientPlayerFilterNames = List.copyOf(names);
    }

    public PlayerAccessMode getServerPlayerAccessMode() {
        return generator == null ? getPlayerAccessMode() : generator.getPlayerAccessMode();
    }

    public List<String> getServerPlayerFilterNames() {
        return generator == null ? clientPlayerFilterNames : generator.getPlayerFilterNames();
    }

    public boolean addPlayerFilterName(String name) {
        return generator != null && generator.addPlayerFilterName(name);
    }

    public boolean removePlayerFilterName(String name) {
        return generator != null && generator.removePlayerFilterName(name);
    }

    public boolean cyclePlayerAccessMode() {
        if (generator == null) return false;
        generator.cyclePlayerAccessMode();
        return true;
    }

    public boolean setPlayerAccessMode(PlayerAccessMode mode) {
        if (generator == null) return false;
        generator.setPlayerAccessMode(mode);
        return true;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // A client-side menu handles no clicks.
        if (generator == null) return false;

        boolean handled = true;
        switch (id) {
            case BUTTON_RANGE_DOWN -> {
                // Range buttons do nothing while mounted; adjustGroundRange checks this as well.
                if (!generator.isMounted()) generator.adjustGroundRange(-ShieldGeneratorBlock.STEP);
            }
            case BUTTON_RANGE_UP -> {
                if (!generator.isMounted()) generator.adjustGroundRange(ShieldGeneratorBlock.STEP);
            }
            case BUTTON_TOGGLE_MOBS -> generator.toggleMobsAllowed();
            case BUTTON_TOGGLE_PROJECTILES -> generator.toggleProjectilesAllowed();
            case BUTTON_TOGGLE_BORDER -> generator.toggleBorderVisible();
            default -> handled = handlePlayerButton(player, id);
        }
        // Unhandled ids return false without syncing anything.
        if (!handled) return false;
        broadcastChanges();
        // Sends the changed data slots first, then has BrabeMexNetwork.syncTo push this menu to
        // the clicking player.
        if (player instanceof ServerPlayer serverPlayer) BrabeMexNetwork.syncTo(serverPlayer, this);
        return true;
    }

    private boolean handlePlayerButton(Player player, int id) {
        // Example: id 12 sets the mode with id 2, and ids past the last mode fall through to the
        // player ranges.
        if (id >= BUTTON_SET_PLAYER_MODE_BASE && id < BUTTON_SET_PLAYER_MODE_BASE + PlayerAccessMode.values().length) {
            final int modeId = id - BUTTON_SET_PLAYER_MODE_BASE;
            generator.setPlayerAccessMode(PlayerAccessMode.fromId(modeId));
            return true;
        }

        // The button index refers to this sorted, capped list as it stands at click time. If
        // players joined or left after the screen was drawn, the same index may name someone else.
        final List<String> onlineNames = getOnlinePlayerNames(player);
        if (id >= BUTTON_ADD_DETECTED_PLAYER_BASE && id < BUTTON_REMOVE_DETECTED_PLAYER_BASE) {
            final int index = id - BUTTON_ADD_DETECTED_PLAYER_BASE;
            // An index past the current list is treated as unhandled.
            if (index >= onlineNames.size()) return false;
            generator.addPlayerFilterName(onlineNames.get(index));
            return true;
        }

        if (id >= BUTTON_REMOVE_DETECTED_PLAYER_BASE && id < BUTTON_REMOVE_DETECTED_PLAYER_BASE + MAX_DETECTED_PLAYERS) {
            final int index = id - BUTTON_REMOVE_DETECTED_PLAYER_BASE;
            if (index >= onlineNames.size()) return false;
            generator.removePlayerFilterName(onlineNames.get(index));
            return true;
        }

        return false;
    }

    private static List<String> getOnlinePlayerNames(Player player) {
        // On the client, or without a server, the list is empty, so every detected-player button
        // is refused.
        if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.getServer() == null) return List.of();

        final List<String> names = new ArrayList<>();
        for (ServerPlayer online : serverPlayer.getServer().getPlayerList().getPlayers()) {
            final String name = online.getGameProfile().getName();
            if (name != null && !name.isBlank()) names.add(name);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        // Capped at 56 to match the width of the add and remove id ranges.
        if (names.size() > MAX_DETECTED_PLAYERS) return List.copyOf(names.subList(0, MAX_DETECTED_PLAYERS));
        return List.copyOf(names);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client menu is always valid. On the server, the block must still be a shield generator
        // and the player alive and within 8 blocks, since 64 is 8 squared.
        return generator == null
                || !generator.isRemoved()
                && generator.getBlockState().is(BrabeMex.SHIELD_GENERATOR.get())
                && player.isAlive()
                && player.position().distanceToSqr(worldCenterOf(generator)) <= 64.0;
    }

    /** Like a chest's, the menu closes past 8 blocks; a mounted generator is measured where its ship is shown. */
    private static Vec3 worldCenterOf(ShieldGeneratorBlockEntity generator) {
        Vec3 center = Vec3.atCenterOf(generator.getBlockPos());
        SubLevelAccess subLevel = SableCompanion.INSTANCE.getContaining(generator);
        // For a mounted generator, the local block centre is moved through the sub-level's logical
        // pose into world space.
        return subLevel == null ? center : subLevel.logicalPose().transformPosition(center);
    }
}
