/*
 * Draws the generator's shaft with a shield-shaft visual state that shares its facing, rotated by
 * kinetic speed and lit from the block in front of it. When the border flag is set and the shaft
 * spins, it also draws the shield barrier. Off-screen rendering and a 256-block view distance keep
 * that barrier drawn beyond the block's own bounds.
 */
package dev.brabemex;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class ShieldGeneratorRenderer implements BlockEntityRenderer<ShieldGeneratorBlockEntity> {
    public ShieldGeneratorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ShieldGeneratorBlockEntity be,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay) {
        if (be.getLevel() == null) return;

        final Direction facing = be.getBlockState().getValue(ShieldGeneratorBlock.FACING);
        BlockState shaftState = BrabeMex.SHIELD_SHAFT_VISUAL.get().defaultBlockState()
                .setValue(ShieldShaftVisualBlock.FACING, facing);

        // Light is sampled one block out along the facing, not at the generator's own position.
        final int outsideLight = LevelRenderer.getLightColor(be.getLevel(), be.getBlockPos().relative(facing));

        final SuperByteBuffer shaft = CachedBuffers.block(KineticBlockEntityRenderer.KINETIC_BLOCK, shaftState);
        KineticBlockEntityRenderer.standardKineticRotationTransform(shaft, be, outsideLight)
                .renderInto(poseStack, buffers.getBuffer(RenderType.solid()));
        if (be.showsBorder() && be.isShieldPowered()) {
            ShieldBarrierRenderer.render(be, poseStack, buffers);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(ShieldGeneratorBlockEntity blockEntity) {
        // Keeps rendering when the block itself is off screen, so the barrier drawn around it
        // still shows.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 256;
    }
}
