// Stand-in for Minecraft's ServerPlayer: a player on the server; opening a menu also opens it on the local client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public final class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void openMenu(MenuProvider provider) {
        // Unlike Minecraft, this neither closes the menu already open nor returns an OptionalInt;
        // for the local player it builds the client screen directly and routes data changes to
        // that client menu's setData.
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        containerMenu = menu;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.isLocalPlayer(getUUID())) {
            MenuScreens.create(menu.getType(), minecraft, containerCounter, provider.getDisplayName());
            AbstractContainerMenu clientMenu = minecraft.player.containerMenu;
            menu.setSynchronizer((changed, slot, value) -> clientMenu.setData(slot, value));
        }
        menu.broadcastChanges();
    }
}
