/*
 * Client-to-server packet asking the open shield generator menu to act on its player filter; the
 * action code picks the operation, and playerName is the target for an add or remove. Encoding is
 * a VarInt followed by a UTF-8 string.
 */
package dev.brabemex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerFilterUpdatePayload(int action, String playerName) implements CustomPacketPayload {
    /**
     * These codes are matched by the server handler's switch, and any other value is ignored
     * there; playerName is not read for REQUEST_SYNC or CYCLE_MODE.
     */
    public static final int REQUEST_SYNC = 0;
    public static final int ADD_NAME = 1;
    public static final int REMOVE_NAME = 2;
    public static final int CYCLE_MODE = 3;

    public static final Type<PlayerFilterUpdatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(BrabeMex.MOD_ID, "player_filter_update")
    );

    public static final StreamCodec<ByteBuf, PlayerFilterUpdatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PlayerFilterUpdatePayload::action,
            ByteBufCodecs.STRING_UTF8, PlayerFilterUpdatePayload::playerName,
            PlayerFilterUpdatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
