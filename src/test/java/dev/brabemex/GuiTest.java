/*
 * Drives the generator screen as a player would: open uses the block as the owner and picks up the
 * block entity and the client's screen, and press, type, button and box find widgets by their
 * label among the screen's children. Each lookup ticks the client first, so the screen has caught
 * up with the last server change. labels renders the screen into a test GuiGraphics, and the
 * assertions read the strings it captured.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GuiTest {
    private final TestHost host = new TestHost();
    private final Minecraft client = Minecraft.getInstance();
    private final BlockPos pos = new BlockPos(0, 64, 0);
    private ShieldGeneratorBlockEntity generator;
    private ShieldGeneratorScreen screen;

    @Test
    void usingAnOwnerlessGeneratorClaimsItAndTheScreenButtonsChangeTheBlockState() {
        // Set directly rather than placed, so the block has no owner until open's use claims it
        // for the player.
        host.level.setBlock(pos, BrabeMex.SHIELD_GENERATOR.get().defaultBlockState(), 3);
        open();
        assertTrue(generator.isOwner(host.owner));
        assertSame(screen.getMenu(), client.player.containerMenu);
        assertSame(BrabeMex.SHIELD_GENERATOR_MENU.get(), screen.getMenu().getType());
        assertTrue(labels().containsAll(List.of("menu.brabemex.shield_generator", "Power: OFF - connect Create rotation",
                "Ground radius: 12 blocks")));

        // One press steps the radius by 2, from 12 to 14; 25 more would pass 64, so it stops there
        // and + turns inactive, and 30 presses of - end at 4 with - inactive.
        press("+");
        assertEquals(14, generator.getGroundRange());
        assertTrue(labels().contains("Ground radius: 14 blocks"));
        for (int i = 0; i < 25; i++) {
            press("+");
        }
        assertEquals(64, generator.getGroundRange());
        client.tick();
        assertFalse(button("+").active);
        for (int i = 0; i < 30; i++) {
            press("-");
        }
        assertEquals(4, generator.getGroundRange());
        client.tick();
        assertFalse(button("-").active);

        // Each label shows the current state, so pressing it moves on: mobs and projectiles become
        // allowed, the border goes off, and the player mode goes Everyone, Blacklist, Whitelist.
        // The second list checks that the new labels exist, since button throws when one is
        // missing.
        List.of("Mobs: BLOCKED", "Projectiles: BLOCKED", "Border: ON", "Players: Everyone", "Players: Blacklist").forEach(this::press);
        client.tick();
        assertTrue(generator.allowsMobs() && generator.allowsProjectiles() && !generator.showsBorder());
        assertSame(PlayerAccessMode.WHITELIST, generator.getPlayerAccessMode());
        List.of("Mobs: ALLOWED", "Projectiles: ALLOWED", "Border: OFF", "Players: Whitelist").forEach(this::button);

        // The power line changes only after rotation arrives and a tick has passed.
        host.turn(pos, 32);
        host.tick(1);
        assertTrue(labels().contains("Power: ACTIVE (rotational input connected)"));
    }

    @Test
    void onlineNamesGoByButtonOfflineNamesByPayloadAndTheListSyncsBack() {
        host.join("alice");
        generator = host.place(pos, host.owner);
        open();
        // Two presses from Everyone reach Whitelist, which the list heading below names.
        press("Players: Everyone");
        press("Players: Blacklist");
        // Detect steps through online players in turn: alice, the owner, then alice again.
        for (String detected : List.of("alice", "Owner", "alice")) {
            press("Detect");
            assertEquals(detected, box().getValue());
        }
        type("alice", "Add");
        type("Bob_2", "Add");
        assertEquals(List.of("alice", "Bob_2"), generator.getPlayerFilterNames());
        assertTrue(labels().containsAll(List.of("Whitelisted players (2)", "• alice", "• Bob_2")));

        // A malformed name is refused with a hint, the owner's name does not join the list, and
        // names are removed by name; the loop then fills the list to 64 entries.
        type("bad name!", "Add");
        assertTrue(labels().contains("Use Detect or enter a valid Minecraft name"));
        type("Owner", "Add");
        type("alice", "Remove");
        assertEquals(List.of("Bob_2"), generator.getPlayerFilterNames());
        type("Bob_2", "Remove");
        for (int i = 0; i < 64; i++) {
            type("P" + i, "Add");
        }
        assertEquals(64, generator.getPlayerFilterNames().size());
        assertTrue(labels().contains("Whitelisted players (64)"));
    }

    @Test
    void serverRefusesUnknownButtonsAndIgnoresUnknownPayloadActions() {
        generator = host.place(pos, host.owner);
        open();
        ShieldGeneratorMenu menu = (ShieldGeneratorMenu) host.owner.containerMenu;
        // The server refuses ids it does not know; 16 and 72 are accepted, while their neighbors
        // 15, 17, 71 and 73 are not.
        for (int id : new int[] {-1, 5, 9, 14, 15, 17, 71, 73, 128}) {
            assertFalse(menu.clickMenuButton(host.owner, id), "button " + id);
        }
        assertTrue(menu.clickMenuButton(host.owner, 16));
        assertTrue(menu.clickMenuButton(host.owner, 72));
        client.tick();
        // Seeds the client list with Ghost so that any sync would show: after the three unknown
        // payload actions it is still there and the server list is empty, while CYCLE_MODE moves
        // the mode from OPEN to BLACKLIST and syncs the empty list back.
        screen.getMenu().setClientPlayerFilterNames(List.of("Ghost"));
        for (int action : new int[] {-1, 4, 99}) {
            PacketDistributor.sendToServer(new PlayerFilterUpdatePayload(action, "Carol"));
        }
        client.tick();
        assertEquals(List.of(), generator.getPlayerFilterNames());
        assertEquals(List.of("Ghost"), screen.getMenu().getClientPlayerFilterNames());
        PacketDistributor.sendToServer(new PlayerFilterUpdatePayload(PlayerFilterUpdatePayload.CYCLE_MODE, ""));
        client.tick();
        assertEquals(List.of(), screen.getMenu().getClientPlayerFilterNames());
        assertSame(PlayerAccessMode.BLACKLIST, screen.getMenu().getPlayerAccessMode());
    }

    private void open() {
        host.level.getBlockState(pos).useWithoutItem(host.level, host.owner, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        generator = (ShieldGeneratorBlockEntity) host.level.getBlockEntity(pos);
        screen = (ShieldGeneratorScreen) client.screen;
        client.tick();
    }

    private void type(String name, String button) {
        box().setValue(name);
        press(button);
    }

    private void press(String label) {
        client.tick();
        button(label).onPress();
    }

    private Button button(String label) {
        return screen.children().stream().filter(w -> w instanceof Button && w.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    private EditBox box() {
        return (EditBox) screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
    }

    private List<String> labels() {
        client.tick();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        return graphics.strings;
    }
}
