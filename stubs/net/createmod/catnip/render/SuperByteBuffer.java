// Stand-in for Catnip's SuperByteBuffer: a cached model of one block state; rendering counts instead of drawing.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.level.block.state.BlockState;

public final class SuperByteBuffer {
    private final BlockState state;
    private int light;
    private int renderCount;

    SuperByteBuffer(BlockState state) {
        this.state = state;
    }

    public BlockState state() {
        return state;
    }

    public int renderCount() {
        return renderCount;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {
        renderCount++;
    }
}
