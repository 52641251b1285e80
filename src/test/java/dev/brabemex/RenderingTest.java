/*
 * Renders generators placed straight into the client level through the registered renderer and
 * inspects what it wrote: a shaft drawn from the visual block's cached buffer, and the shield's
 * vertices and normals in the buffer for the brabemex:shield_barrier render type. A free-standing
 * generator should draw a sphere of its range, a generator inside a sub-level a box around the
 * plot, and nothing at all when the border is off or the speed is zero.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.Map;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class RenderingTest {
    private final ClientLevel level;

    RenderingTest() {
        // The host is built only for its setup of the client; the tests then use the client level
        // it leaves behind.
        new TestHost();
        level = Minecraft.getInstance().level;
    }

    /**
     * Faces east with the border flag as given; the speed is set on the block entity directly,
     * with no rotation source.
     */
    private ShieldGeneratorBlockEntity generator(BlockPos pos, boolean border, float speed) {
        level.setBlock(pos, BrabeMex.SHIELD_GENERATOR.get().defaultBlockState()
                .setValue(ShieldGeneratorBlock.FACING, Direction.EAST).setValue(ShieldGeneratorBlock.SHOW_BORDER, border), 3);
        ShieldGeneratorBlockEntity be = (ShieldGeneratorBlockEntity) level.getBlockEntity(pos);
        be.setSpeed(speed);
        return be;
    }

    /** The shield's recorded vertices, or null when none were written. */
    @SuppressWarnings("unchecked")
    private static BufferBuilder render(ShieldGeneratorBlockEntity be) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        ((BlockEntityRenderer<ShieldGeneratorBlockEntity>) BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context())
                .get(BrabeMex.SHIELD_GENERATOR_BE.get())).render(be, 0, new PoseStack(), buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        // Picks out only the shield's buffer; null means the renderer never asked for that render
        // type.
        return buffers.buffers.entrySet().stream().filter(e -> e.getKey().toString().equals("brabemex:shield_barrier"))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    @Test
    void registeredRendererDrawsShaftWithFacingAndTheGroundSphere() {
        SuperByteBuffer shaft = CachedBuffers.block(KineticBlockEntityRenderer.KINETIC_BLOCK,
                BrabeMex.SHIELD_SHAFT_VISUAL.get().defaultBlockState().setValue(ShieldShaftVisualBlock.FACING, Direction.EAST));
        // Counts draws on the cached buffer for an east-facing visual state, so a rise of one
        // shows the shaft was drawn once, in the generator's own facing.
        int before = shaft.renderCount();
        BufferBuilder shield = render(generator(new BlockPos(0, 0, 0), true, 32));
        assertEquals(before + 1, shaft.renderCount());
        assertEquals(2592, shield.positions.size());
    }

    @Test
    void sphereHasRangeRadiusAndNothingIsDrawnWhenBorderOffOrStill() {
        // A negative speed still draws; each of the 2592 vertices lies 12 from the block center,
        // the default range, with its normal pointing straight out.
        BufferBuilder shield = render(generator(new BlockPos(0, 0, 0), true, -8));
        assertEquals(2592, shield.normals.size());
        for (int i = 0; i < 2592; i++) {
            Vector3f outward = new Vector3f(shield.positions.get(i)).sub(0.5f, 0.5f, 0.5f);
            assertEquals(12, outward.length(), 1e-4);
            assertEquals(0, outward.div(12).distance(shield.normals.get(i)), 1e-4);
        }
        assertNull(render(generator(new BlockPos(5, 0, 0), false, 32)));
        assertNull(render(generator(new BlockPos(9, 0, 0), true, 0)));
    }

    @Test
    void mountedGeneratorDrawsHullFacesPushedOutAndRebuildsOnPlotChange() {
        // The plot spans x 0 to 2 on one row at y 64, with the generator at its west end and solid
        // blocks filling the other two spots.
        ClientSubLevel sub = SubLevelContainer.getContainer(level).add(new ClientSubLevel(level,
                new BoundingBox3ic(0, 64, 0, 2, 64, 0), new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d())));
        ShieldGeneratorBlockEntity be = generator(new BlockPos(0, 64, 0), true, 16);
        Block solid = new Block(BlockBehaviour.Properties.of());
        level.setBlock(new BlockPos(1, 64, 0), solid.defaultBlockState(), 3);
        level.setBlock(new BlockPos(2, 64, 0), solid.defaultBlockState(), 3);

        BufferBuilder shield = render(be);
        assertEquals(14 * 4, shield.positions.size());
        // Relative to the generator, the row's box pushed out by the stand-offs (1, 2, 1); each face lies on its side.
        Vector3f min = new Vector3f(-1, -2, -1), max = new Vector3f(4, 3, 2);
        // Blocks x 0 to 2 cover 0 to 3 in x and 0 to 1 in y and z; widening by (1, 2, 1) gives the
        // box from (-1, -2, -1) to (4, 3, 2).
        for (int i = 0; i < 14 * 4; i++) {
            Vector3f p = shield.positions.get(i), n = shield.normals.get(i);
            // Each vertex lies on the box side its normal points to, and the clamp check keeps it
            // inside the box.
            assertEquals(Math.max(n.dot(min), n.dot(max)), n.dot(p), 1e-5);
            assertEquals(p, new Vector3f(p).max(min).min(max));
        }

        // Clearing a block leaves the count unchanged, so the hull follows the plot's bounds;
        // shrinking the plot to x 0 to 1 gives fewer faces.
        level.setBlock(new BlockPos(2, 64, 0), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(14 * 4, render(be).positions.size());
        sub.getPlot().setBoundingBox(new BoundingBox3ic(0, 64, 0, 1, 64, 0));
        assertEquals(10 * 4, render(be).positions.size());
    }
}
