// Stand-in for Create's KineticBlockEntityRenderer: the kinetic model cache and the rotation transform, which only lights the buffer here.
package com.simibubi.create.content.kinetics.base;

import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperByteBufferCache;
import net.minecraft.world.level.block.state.BlockState;

public final class KineticBlockEntityRenderer {
    public static final SuperByteBufferCache.Compartment<BlockState> KINETIC_BLOCK = new SuperByteBufferCache.Compartment<>();

    private KineticBlockEntityRenderer() {
    }

    public static SuperByteBuffer standardKineticRotationTransform(SuperByteBuffer buffer, KineticBlockEntity blockEntity, int light) {
        return buffer.light(light);
    }
}
