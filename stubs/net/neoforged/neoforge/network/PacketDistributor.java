// Stand-in for NeoForge's PacketDistributor: in the one-JVM game, a payload is encoded, decoded and handed to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        deliver(PayloadRegistrar.TO_SERVER, payload,
                minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID()));
    }

    /** Only the local player has a client in this game; payloads for anyone else go nowhere. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.isLocalPlayer(player.getUUID())) {
            deliver(PayloadRegistrar.TO_CLIENT, payload, minecraft.player);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Registration<?>> handlers,
            CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) handlers.get(payload.type());
        if (registration == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        ByteBuf buffer = Unpooled.buffer();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        // The handler runs on the sending thread during the send; NeoForge runs it on the
        // receiver's main thread by default.
        registration.handler().handle(received, new Context(receiver));
    }

    /** The integrated server handles a payload at once; the client's work waits for its next tick. */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            if (player.level().isClientSide) {
                Minecraft.getInstance().execute(task);
            } else {
                task.run();
            }
        }
    }
}
