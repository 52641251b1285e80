// Stand-in for Minecraft's client: the local player, its level, game mode, screen and font, joined to the integrated server.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int GUI_WIDTH = 480;
    private static final int GUI_HEIGHT = 270;

    public final Font font = new Font();
    @Nullable
    public Player player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    @Nullable
    private MinecraftServer singleplayerServer;
    @Nullable
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The host's part: the client joins the integrated server as the given player. */
    public void joinSingleplayer(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new ClientLevel();
        player = new Player(level, serverPlayer.getGameProfile());
        connection = new ClientPacketListener(server);
        gameMode = new MultiPlayerGameMode(this);
        screen = null;
        tasks.clear();
    }

    /** Work for the client's main thread, such as a payload from the server: it runs on the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued work first, then the open screen. */
    public void tick() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        if (screen != null) {
            screen.tick();
        }
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean isLocalPlayer(UUID id) {
        return player != null && player.getUUID().equals(id);
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // The size is fixed at 480 by 270 here; Minecraft passes the window's scaled GUI width
            // and height.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
