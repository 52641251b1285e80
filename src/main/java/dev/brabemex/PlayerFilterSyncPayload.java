/*
 * Server-to-client packet carrying a generator's player access mode as its numeric id and the
 * filter names as one newline-separated string. The codec writes the id as a VarInt followed by
 * the string as UTF-8, and reads them back in the same order to build the record.
 */
package dev.brabemex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerFilterSyncPayload(int modeId, String joinedNames) implements CustomPacketPayload {
    public static final Type<PlayerFilterSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(BrabeMex.MOD_ID, "player_filter_sync")
    );

    public static final StreamCodec<ByteBuf, PlayerFilterSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PlayerFilterSyncPayload::modeId,
            ByteBufCodecs.STRING_UTF8, PlayerFilterSyncPayload::joinedNames,
            PlayerFilterSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
