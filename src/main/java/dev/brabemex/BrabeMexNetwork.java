/*
 * Carries a generator's player filter between the client screen and the server menu. A client
 * sends PlayerFilterUpdatePayload with an action code. The server applies it to the player's open
 * ShieldGeneratorMenu and replies with PlayerFilterSyncPayload, which holds the access mode id and
 * the names joined by newlines. The client splits those names back into a list for its menu. Both
 * handlers do nothing unless the player has a ShieldGeneratorMenu open.
 */
package dev.brabemex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class BrabeMexNetwork {
    /**
     * Both sides register this same version string, and a mismatch keeps these payloads from being
     * exchanged.
     */
    private static final String NETWORK_VERSION = "1";

    private BrabeMexNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        registrar.playToServer(
                PlayerFilterUpdatePayload.TYPE,
                PlayerFilterUpdatePayload.STREAM_CODEC,
                BrabeMexNetwork::handlePlayerFilterUpdate
        );
        registrar.playToClient(
                PlayerFilterSyncPayload.TYPE,
                PlayerFilterSyncPayload.STREAM_CODEC,
                BrabeMexNetwork::handlePlayerFilterSync
        );
    }

    private static void handlePlayerFilterUpdate(PlayerFilterUpdatePayload payload, IPayloadContext context) {
        // The work is queued onto the main game thread so the menu is not touched from the network
        // thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!(player.containerMenu instanceof ShieldGeneratorMenu menu)) {
                return;
            }

            // REQUEST_SYNC changes nothing but still reaches the sync below; an unknown action
            // code returns before any sync is sent.
            switch (payload.action()) {
                case PlayerFilterUpdatePayload.REQUEST_SYNC -> { /* just send current state below */ }
                case PlayerFilterUpdatePayload.ADD_NAME -> menu.addPlayerFilterName(payload.playerName());
                case PlayerFilterUpdatePayload.REMOVE_NAME -> menu.removePlayerFilterName(payload.playerName());
                case PlayerFilterUpdatePayload.CYCLE_MODE -> menu.cyclePlayerAccessMode();
                default -> {
                    return;
                }
            }

            // broadcastChanges pushes the menu's ordinary tracked data, and the name list then
            // follows in its own payload.
            menu.broadcastChanges();
            syncTo(player, menu);
        });
    }

    private static void handlePlayerFilterSync(PlayerFilterSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player().containerMenu instanceof ShieldGeneratorMenu menu)) {
                return;
            }
            List<String> names = new ArrayList<>();
            // An empty string would split into a single empty element, so it is skipped; blank
            // pieces are also dropped, so "a\n\nb" gives [a, b].
            if (!payload.joinedNames().isEmpty()) {
                for (String name : payload.joinedNames().split("\\n")) {
                    if (!name.isBlank()) {
                        names.add(name);
                    }
                }
            }
            menu.setClientPlayerFilterNames(names);
        });
    }

    public static void syncTo(ServerPlayer player, ShieldGeneratorMenu menu) {
        String joined = String.join("\n", menu.getServerPlayerFilterNames());
        PacketDistributor.sendToPlayer(player, new PlayerFilterSyncPayload(menu.getServerPlayerAccessMode().id(), joined));
    }
}
