// Stand-in for Catnip's CachedBuffers: one buffer per compartment and block state.
package net.createmod.catnip.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives an empty buffer, where Catnip builds one from the state's model.
 */
public final class CachedBuffers {
    private static final Map<List<Object>, SuperByteBuffer> BUFFERS = new HashMap<>();

    private CachedBuffers() {
    }

    public static SuperByteBuffer block(SuperByteBufferCache.Compartment<BlockState> compartment, BlockState state) {
        return BUFFERS.computeIfAbsent(List.of(compartment, state), key -> new SuperByteBuffer());
    }
}
