/*
 * Covers the player filter from three sides: how each access mode judges players at a generator,
 * how modes map to ids, names and the next mode, and how the two filter payloads survive a trip
 * through one byte buffer.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

class PlayerFilterTest {
    @Test
    void accessModesDecideEntryAndOwnerAndSpectatorsAlwaysEnter() {
        TestHost host = new TestHost();
        ShieldGeneratorBlockEntity generator = host.place(new BlockPos(0, 64, 0), host.owner);
        ServerPlayer listed = host.join("alice");
        ServerPlayer other = host.join("carol");
        ServerPlayer spectator = host.join("dave");
        spectator.setGameMode(GameType.SPECTATOR);
        // Added in upper case yet matched to the player alice, so names compare without regard to
        // case; dave is both listed and a spectator.
        generator.addPlayerFilterName("ALICE");
        generator.addPlayerFilterName("dave");
        // Per mode, in the order owner, spectator, listed, other: + may enter, - may not.
        List<String> seen = new ArrayList<>();
        for (PlayerAccessMode mode : PlayerAccessMode.values()) {
            generator.setPlayerAccessMode(mode);
            StringBuilder entry = new StringBuilder(mode + " ");
            for (ServerPlayer player : List.of(host.owner, spectator, listed, other)) {
                entry.append(generator.allowsPlayer(player) ? '+' : '-');
            }
            seen.add(entry.toString());
        }
        // Owner and spectator enter in every mode, even the listed spectator under BLACKLIST;
        // BLACKLIST_ALL shuts out everyone else, listed or not.
        assertEquals(List.of("OPEN ++++", "BLACKLIST ++-+", "WHITELIST +++-", "BLACKLIST_ALL ++--"), seen);
    }

    @Test
    void accessModeIdsNamesAndCyclingFallBackToOpen() {
        List<PlayerAccessMode> modes = List.of(PlayerAccessMode.OPEN, PlayerAccessMode.BLACKLIST,
                PlayerAccessMode.WHITELIST, PlayerAccessMode.BLACKLIST_ALL);
        for (int id = 0; id < 4; id++) {
            PlayerAccessMode mode = modes.get(id);
            assertEquals(id, mode.id());
            assertSame(mode, PlayerAccessMode.fromId(id));
            assertSame(mode, PlayerAccessMode.fromName(mode.name()));
            assertSame(modes.get((id + 1) % 4), mode.next());
        }
        // Unknown ids, wrong-case names, the empty name and null all fall back to OPEN rather than
        // failing.
        for (int id : new int[] {-1, 4, 10}) {
            assertSame(PlayerAccessMode.OPEN, PlayerAccessMode.fromId(id));
        }
        for (String name : new String[] {"whitelist", "", "NOBODY", null}) {
            assertSame(PlayerAccessMode.OPEN, PlayerAccessMode.fromName(name));
        }
    }

    @Test
    void bothPayloadsRoundTripThroughAByteBufInWireOrder() {
        ByteBuf buffer = Unpooled.buffer();
        PlayerFilterUpdatePayload update = new PlayerFilterUpdatePayload(PlayerFilterUpdatePayload.REMOVE_NAME, "Bob_2");
        PlayerFilterUpdatePayload.STREAM_CODEC.encode(buffer, update);
        // The action is written first, and REMOVE_NAME lands as the byte 2.
        assertEquals(2, buffer.getByte(0));
        assertEquals(update, PlayerFilterUpdatePayload.STREAM_CODEC.decode(buffer));
        PlayerFilterSyncPayload sync = new PlayerFilterSyncPayload(300, "alice\nBob_2\né");
        PlayerFilterSyncPayload.STREAM_CODEC.encode(buffer, sync);
        // The second payload is decoded straight after the first from the same buffer, so each
        // codec must read exactly what it wrote, leaving nothing behind.
        assertEquals(sync, PlayerFilterSyncPayload.STREAM_CODEC.decode(buffer));
        assertEquals(0, buffer.readableBytes());
    }
}
