/*
 * Builds the client-side control panel for a shield generator menu. Widgets are created in init,
 * and their labels and enabled states are re-read from the menu on every container tick by
 * refreshButtons. Most settings are sent as menu button ids through the game mode's inventory
 * button click. Player names use two routes: online players are sent as an index into a sorted
 * list built on the client, and other names go out as a PlayerFilterUpdatePayload. After either,
 * the menu's client-side name list is updated at once, without waiting for the server. Status
 * messages expire after a fixed tick count.
 */
package dev.brabemex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ShieldGeneratorScreen extends AbstractContainerScreen<ShieldGeneratorMenu> {
    private Button radiusDown;
    private Button radiusUp;
    private Button mobsButton;
    private Button projectilesButton;
    private Button borderButton;
    private Button playerModeButton;
    private EditBox playerNameInput;
    private Button detectPlayerButton;
    private Button addPlayerButton;
    private Button removePlayerButton;
    /**
     * Text shown on the bottom line of the panel while statusTicks is above zero; an empty string
     * means no status is shown.
     */
    private String statusMessage = "";
    private int statusTicks;

    public ShieldGeneratorScreen(ShieldGeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 320;
        this.imageHeight = 246;
        this.titleLabelX = 12;
        this.titleLabelY = 10;
        // A Y of 1000 draws the inventory label far below the 246-pixel panel, so it does not
        // appear inside it.
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 14;
        int y = topPos + 45;

        // Each widget's position is an offset from x and y, which are themselves offsets from the
        // panel's top-left corner, so the layout moves with the panel.
        radiusDown = addRenderableWidget(Button.builder(Component.literal("-"), button -> sendMenuButton(ShieldGeneratorMenu.BUTTON_RANGE_DOWN))
                .bounds(x + 145, y - 5, 28, 20)
                .build());
        radiusUp = addRenderableWidget(Button.builder(Component.literal("+"), button -> sendMenuButton(ShieldGeneratorMenu.BUTTON_RANGE_UP))
                .bounds(x + 177, y - 5, 28, 20)
                .build());
        borderButton = addRenderableWidget(Button.builder(Component.empty(), button -> sendMenuButton(ShieldGeneratorMenu.BUTTON_TOGGLE_BORDER))
                .bounds(x + 212, y - 5, 72, 20)
                .build());
        mobsButton = addRenderableWidget(Button.builder(Component.empty(), button -> sendMenuButton(ShieldGeneratorMenu.BUTTON_TOGGLE_MOBS))
                .bounds(x, y + 47, 130, 22)
                .build());
        projectilesButton = addRenderableWidget(Button.builder(Component.empty(), button -> sendMenuButton(ShieldGeneratorMenu.BUTTON_TOGGLE_PROJECTILES))
                .bounds(x + 138, y + 47, 146, 22)
                .build());
        // The new mode is set on the client menu before the click is sent so the label changes at
        // once; the server receives it as BUTTON_SET_PLAYER_MODE_BASE plus the mode id.
        playerModeButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            PlayerAccessMode next = menu.getPlayerAccessMode().next();
            menu.setClientPlayerMode(next);
            sendMenuButton(ShieldGeneratorMenu.BUTTON_SET_PLAYER_MODE_BASE + next.id());
        }).bounds(x, y + 77, 284, 22).build());

        playerNameInput = new EditBox(font, x, y + 107, 104, 20, Component.literal("Player name"));
        playerNameInput.setMaxLength(16);
        playerNameInput.setHint(Component.literal("Player name"));
        addRenderableWidget(playerNameInput);

        detectPlayerButton = addRenderableWidget(Button.builder(Component.literal("Detect"), button -> detectNextOnlinePlayer())
                .bounds(x + 108, y + 107, 52, 20)
                .build());
        addPlayerButton = addRenderableWidget(Button.builder(Component.literal("Add"), button -> submitPlayerName(true))
                .bounds(x + 164, y + 107, 54, 20)
                .build());
        removePlayerButton = addRenderableWidget(Button.builder(Component.literal("Remove"), button -> submitPlayerName(false))
                .bounds(x + 222, y + 107, 62, 20)
                .build());

        // Action 0 asks the server for the current player filter list.
        PacketDistributor.sendToServer(new PlayerFilterUpdatePayload(PlayerFilterUpdatePayload.REQUEST_SYNC, ""));
        // Sets the initial labels right away so the buttons do not show their empty placeholder
        // text until the first tick.
        refreshButtons();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Labels and enabled states are recomputed on every tick, so changes synced from the
        // server show up without any extra event handling.
        refreshButtons();
        if (statusTicks > 0) {
            statusTicks--;
            if (statusTicks == 0) {
                statusMessage = "";
            }
        }
    }

    private void refreshButtons() {
        // radiusDown is the first widget init creates, so null means init has not run and none of
        // the buttons exist yet.
        if (radiusDown == null) {
            return;
        }
        boolean mounted = menu.isMounted();
        // Radius changes are blocked while the generator is mounted, and each arrow is disabled at
        // its range limit.
        radiusDown.active = !mounted && menu.getRange() > ShieldGeneratorBlock.MIN_RANGE;
        radiusUp.active = !mounted && menu.getRange() < ShieldGeneratorBlock.MAX_RANGE;
        mobsButton.setMessage(Component.literal("Mobs: ").append(menu.allowsMobs()
                ? Component.literal("ALLOWED")
                : Component.literal("BLOCKED")));
        projectilesButton.setMessage(Component.literal("Projectiles: ").append(menu.allowsProjectiles()
                ? Component.literal("ALLOWED")
                : Component.literal("BLOCKED")));
        borderButton.setMessage(Component.literal(menu.showsBorder() ? "Border: ON" : "Border: OFF"));
        playerModeButton.setMessage(Component.literal("Players: " + menu.getPlayerAccessMode().displayName()));
        detectPlayerButton.active = !getDetectedPlayerNames().isEmpty();
    }

    /**
     * Cycles the input through the detected names, starting from the entry that matches the
     * current text. With names [Alex, Bob, Cy], the input "bob" matches index 1 and becomes Cy,
     * "Cy" wraps to (2+1)%3=0 and becomes Alex, and unmatched text gives -1+1=0, which is also
     * Alex.
     */
    private void detectNextOnlinePlayer() {
        List<String> names = getDetectedPlayerNames();
        if (names.isEmpty()) {
            showStatus("No online players detected");
            return;
        }

        String current = playerNameInput.getValue().trim();
        int currentIndex = -1;
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(current)) {
                currentIndex = i;
                break;
            }
        }

        String detected = names.get((currentIndex + 1) % names.size());
        playerNameInput.setValue(detected);
        showStatus("Detected online player: " + detected);
    }

    /**
     * A name that is not valid is rejected before anything is sent. A valid name that matches a
     * detected online player is sent as that player's index. Any other valid name is sent as text
     * in a payload.
     */
    private void submitPlayerName(boolean add) {
        String name = playerNameInput.getValue().trim();
        if (!isValidPlayerName(name)) {
            showStatus("Use Detect or enter a valid Minecraft name");
            return;
        }

        List<String> detected = getDetectedPlayerNames();
        for (int i = 0; i < detected.size(); i++) {
            if (detected.get(i).equalsIgnoreCase(name)) {
                // Online players are addressed by index through menu button ids.
                int base = add ? ShieldGeneratorMenu.BUTTON_ADD_DETECTED_PLAYER_BASE : ShieldGeneratorMenu.BUTTON_REMOVE_DETECTED_PLAYER_BASE;
                // i is the player's position in the sorted, capped list from
                // getDetectedPlayerNames, so the resulting button id depends on that ordering.
                sendMenuButton(base + i);
                applyOptimisticClientList(name, add);
                playerNameInput.setValue("");
                showStatus(add ? "Player added" : "Player removed");
                return;
            }
        }

        int action = add ? PlayerFilterUpdatePayload.ADD_NAME : PlayerFilterUpdatePayload.REMOVE_NAME;
        PacketDistributor.sendToServer(new PlayerFilterUpdatePayload(action, name));
        applyOptimisticClientList(name, add);
        playerNameInput.setValue("");
        showStatus(add ? "Offline/manual player add sent" : "Offline/manual remove sent");
    }

    /**
     * Works on a copy of the menu's name list. Matching ignores case: adding skips names already
     * present, and removing drops every case variant. The list is then re-sorted to match the
     * order used elsewhere.
     */
    private void applyOptimisticClientList(String name, boolean add) {
        List<String> names = new ArrayList<>(menu.getClientPlayerFilterNames());
        if (add) {
            boolean alreadyPresent = names.stream().anyMatch(existing -> existing.equalsIgnoreCase(name));
            if (!alreadyPresent) {
                names.add(name);
            }
        } else {
            names.removeIf(existing -> existing.equalsIgnoreCase(name));
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        menu.setClientPlayerFilterNames(names);
    }

    /**
     * Collects player names from the connection's online list plus the local player, with
     * duplicates removed regardless of case. It returns an unmodifiable list, sorted
     * case-insensitively and capped at MAX_DETECTED_PLAYERS. It returns an empty list when there
     * is no client instance.
     */
    private List<String> getDetectedPlayerNames() {
        if (minecraft == null) {
            return List.of();
        }

        List<String> names = new ArrayList<>();
        if (minecraft.getConnection() != null) {
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                String name = info.getProfile().getName();
                if (name != null && !name.isBlank()) {
                    boolean duplicate = names.stream().anyMatch(existing -> existing.equalsIgnoreCase(name));
                    if (!duplicate) {
                        names.add(name);
                    }
                }
            }
        }

        // The local player is added separately in case it is not in the connection's list; the
        // case-insensitive check keeps it from being listed twice.
        if (minecraft.player != null) {
            String self = minecraft.player.getGameProfile().getName();
            if (self != null && !self.isBlank() && names.stream().noneMatch(existing -> existing.equalsIgnoreCase(self))) {
                names.add(self);
            }
        }

        names.sort(String.CASE_INSENSITIVE_ORDER);
        if (names.size() > ShieldGeneratorMenu.MAX_DETECTED_PLAYERS) {
            return List.copyOf(names.subList(0, ShieldGeneratorMenu.MAX_DETECTED_PLAYERS));
        }
        return List.copyOf(names);
    }

    /**
     * Accepts 1 to 16 characters of ASCII letters, digits or underscore. For example, "Steve_01"
     * passes, while "a-b" and "" fail.
     */
    private static boolean isValidPlayerName(String name) {
        if (name.length() < 1 || name.length() > 16) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!((c >= 'A' && c <= 'Z')
                    || (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')
                    || c == '_')) {
                return false;
            }
        }
        return true;
    }

    private void showStatus(String message) {
        statusMessage = message;
        // The message lasts 80 container ticks; containerTick counts down and clears the text when
        // the count reaches zero.
        statusTicks = 80;
    }

    private void sendMenuButton(int buttonId) {
        // Without a game mode there is no way to send the click, so the action is silently
        // dropped.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, buttonId);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draws the outer frame over the whole panel, then a second fill inset by 6 pixels on each
        // side as the inner panel.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xEE15191F);
        graphics.fill(leftPos + 6, topPos + 6, leftPos + imageWidth - 6, topPos + imageHeight - 6, 0xFF232932);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xFFFFFF, false);
        String powerText = menu.isPowered()
                ? "Power: ACTIVE (rotational input connected)"
                : "Power: OFF - connect Create rotation";
        graphics.drawString(font, powerText, 14, 26, menu.isPowered() ? 0x73E08B : 0xF08A8A, false);
        String radiusText = menu.isMounted()
                ? "Radius: locked on contraption"
                : "Ground radius: " + menu.getRange() + " blocks";
        graphics.drawString(font, radiusText, 14, 46, 0xE6E6E6, false);
        graphics.drawString(font, "Who may enter the shield?", 14, 76, 0xFFFFFF, false);

        // The switch has no default, so it covers every access mode; OPEN and BLACKLIST_ALL share
        // a neutral label because they show the saved list without naming its role.
        String modeText = switch (menu.getPlayerAccessMode()) {
            case OPEN, BLACKLIST_ALL -> "Saved player list (" + menu.getPlayerFilterCount() + ")";
            case WHITELIST -> "Whitelisted players (" + menu.getPlayerFilterCount() + ")";
            case BLACKLIST -> "Blacklisted players (" + menu.getPlayerFilterCount() + ")";
        };
        graphics.drawString(font, modeText, 14, 180, 0xD8DEE8, false);

        List<String> names = menu.getClientPlayerFilterNames();
        // Shows at most six names in a two-column grid with rows 12 pixels apart. For example, i=3
        // gives column 1 and row 1, which draws at (158, 205).
        int shown = Math.min(6, names.size());
        for (int i = 0; i < shown; i++) {
            int column = i % 2;
            int row = i / 2;
            int drawX = column == 0 ? 14 : 158;
            int drawY = 193 + row * 12;
            graphics.drawString(font, "• " + names.get(i), drawX, drawY, 0xE6E6E6, false);
        }
        // The bottom line shows one of three things, in this order of priority: the overflow count
        // (8 names gives "+2 more"), then any active status message, then the number of detected
        // players.
        if (names.size() > shown) {
            graphics.drawString(font, "+" + (names.size() - shown) + " more", 14, 229, 0xAEB8C4, false);
        } else if (!statusMessage.isEmpty()) {
            graphics.drawString(font, statusMessage, 14, 229, 0xAEB8C4, false);
        } else {
            int detected = getDetectedPlayerNames().size();
            graphics.drawString(font, "Detected online players: " + detected + " (press Detect to cycle)", 14, 229, 0xAEB8C4, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
