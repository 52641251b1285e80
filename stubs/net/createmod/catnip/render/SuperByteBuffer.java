// Stand-in for Catnip's SuperByteBuffer: a cached model of one block state; rendering counts instead of drawing.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class SuperByteBuffer {
    private int renderCount;

    public int renderCount() {
        return renderCount;
    }

    /** No light engine runs here, so there is nothing to apply. */
    public SuperByteBuffer light(int light) {
        return this;
    }

    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {
        renderCount++;
    }
}
