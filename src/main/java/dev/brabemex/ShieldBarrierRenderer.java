/*
 * Draws a translucent shield barrier for a shield generator block entity. When the generator is
 * not mounted, the barrier is a textured sphere around the block. When it is mounted, the barrier
 * is a shell of faces around the solid blocks of the Sable client sub-level that contains it. For
 * the mounted case, the code scans the sub-level's plot bounds, builds per-axis span maps and a
 * ShieldHullIndex, and turns every side of a contained cell whose neighbour is not contained into
 * a face. That face list is cached per block entity until the bounds change or it grows too old.
 * All vertices go through addVertex into one custom QUADS render type that draws both sides and
 * writes colour only.
 */
package dev.brabemex;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

final class ShieldBarrierRenderer {
    private static final ResourceLocation SHIELD_TEXTURE = ResourceLocation.fromNamespaceAndPath(BrabeMex.MOD_ID, "textures/misc/shield_border.png");
    /**
     * Built once when the class loads, so every shield shares one render type and one buffer.
     */
    private static final RenderType SHIELD_RENDER_TYPE = ShieldRenderType.create(SHIELD_TEXTURE);

    /**
     * Each latitude band holds 36 quads, so a sphere is 36 * 18 = 648 quads, or 2592 vertices,
     * whatever its radius.
     */
    private static final int SPHERE_LONGITUDE_SEGMENTS = 36;
    private static final int SPHERE_LATITUDE_SEGMENTS = 18;
    /**
     * Caps the cells visited in each scan pass. A 64 x 64 x 64 plot is exactly 262,144 cells.
     */
    private static final int MAX_SCANNED_BLOCKS = 262_144;
    private static final int MAX_RENDER_FACES = 120_000;
    /**
     * A cache older than this many game ticks is rebuilt even when the bounds are unchanged, so
     * block edits inside the plot show up within that delay.
     */
    private static final long MOUNTED_CACHE_LIFETIME_TICKS = 200L;
    /**
     * Weak keys let an entry drop out once its block entity is no longer strongly reachable.
     */
    private static final Map<ShieldGeneratorBlockEntity, MountedCache> MOUNTED_CACHE = new WeakHashMap<>();

    private ShieldBarrierRenderer() {
    }

    /**
     * Geometry is emitted in block-local coordinates, with the sphere centred at 0.5 and faces
     * measured from the block position, so the pose stack must already be translated to the
     * block's corner.
     */
    static void render(ShieldGeneratorBlockEntity be, PoseStack poseStack, MultiBufferSource buffers) {
        VertexConsumer consumer = buffers.getBuffer(SHIELD_RENDER_TYPE);
        if (be.isMounted()) {
            renderMounted(be, poseStack, consumer);
        } else {
            renderGroundSphere(be, poseStack, consumer);
        }
    }

    /**
     * Walks latitude from the bottom pole (-pi/2) to the top (pi/2) and longitude once around (0
     * to 2pi), emitting one quad per cell; the radius comes straight from getGroundRange.
     */
    private static void renderGroundSphere(ShieldGeneratorBlockEntity be, PoseStack poseStack, VertexConsumer consumer) {
        float radius = be.getGroundRange();
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();

        float cx = 0.5f;
        float cy = 0.5f;
        float cz = 0.5f;

        for (int lat = 0; lat < SPHERE_LATITUDE_SEGMENTS; lat++) {
            // For lat = 0, theta0 = -pi/2, the bottom pole, and theta1 = -pi/2 + pi/18, which is
            // -80 degrees.
            double theta0 = -Math.PI / 2.0 + Math.PI * lat / SPHERE_LATITUDE_SEGMENTS;
            double theta1 = -Math.PI / 2.0 + Math.PI * (lat + 1) / SPHERE_LATITUDE_SEGMENTS;
            float v0 = (float) lat / SPHERE_LATITUDE_SEGMENTS;
            float v1 = (float) (lat + 1) / SPHERE_LATITUDE_SEGMENTS;

            for (int lon = 0; lon < SPHERE_LONGITUDE_SEGMENTS; lon++) {
                double phi0 = Math.PI * 2.0 * lon / SPHERE_LONGITUDE_SEGMENTS;
                double phi1 = Math.PI * 2.0 * (lon + 1) / SPHERE_LONGITUDE_SEGMENTS;
                // U runs 0..6 around the equator and V runs 0..3 pole to pole after the * 3.0f
                // below, so the texture repeats 6 times across and 3 times down. For lon = 35, u1
                // = 36/36 * 6 = 6.0.
                float u0 = (float) lon / SPHERE_LONGITUDE_SEGMENTS * 6.0f;
                float u1 = (float) (lon + 1) / SPHERE_LONGITUDE_SEGMENTS * 6.0f;

                // The corners go round the cell in order p00, p01, p11, p10 to form one quad;
                // culling is off, so the winding does not hide either side.
                SpherePoint p00 = spherePoint(cx, cy, cz, radius, theta0, phi0);
                SpherePoint p01 = spherePoint(cx, cy, cz, radius, theta0, phi1);
                SpherePoint p11 = spherePoint(cx, cy, cz, radius, theta1, phi1);
                SpherePoint p10 = spherePoint(cx, cy, cz, radius, theta1, phi0);

                addVertex(consumer, matrix, pose, p00.x, p00.y, p00.z, u0, v0 * 3.0f, p00.nx, p00.ny, p00.nz);
                addVertex(consumer, matrix, pose, p01.x, p01.y, p01.z, u1, v0 * 3.0f, p01.nx, p01.ny, p01.nz);
                addVertex(consumer, matrix, pose, p11.x, p11.y, p11.z, u1, v1 * 3.0f, p11.nx, p11.ny, p11.nz);
                addVertex(consumer, matrix, pose, p10.x, p10.y, p10.z, u0, v1 * 3.0f, p10.nx, p10.ny, p10.nz);
            }
        }
    }

    /**
     * Builds the unit direction for latitude theta and longitude phi and reuses it as the normal.
     * For example, theta = 0 and phi = 0 give normal (1, 0, 0) and position (cx + radius, cy, cz).
     */
    private static SpherePoint spherePoint(float cx, float cy, float cz, float radius, double theta, double phi) {
        float cosTheta = (float) Math.cos(theta);
        float nx = cosTheta * (float) Math.cos(phi);
        float ny = (float) Math.sin(theta);
        float nz = cosTheta * (float) Math.sin(phi);
        return new SpherePoint(cx + nx * radius, cy + ny * radius, cz + nz * radius, nx, ny, nz);
    }

    /**
     * Returns without drawing when there is no level, when the block entity is not inside a
     * ClientSubLevel, or when the plot bounds are null or inverted on any axis.
     */
    private static void renderMounted(ShieldGeneratorBlockEntity be, PoseStack poseStack, VertexConsumer consumer) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }

        SubLevelAccess containing = SableCompanion.INSTANCE.getContaining(be);
        if (!(containing instanceof ClientSubLevel clientSubLevel)) {
            return;
        }

        BoundingBox3ic bounds = clientSubLevel.getPlot().getBoundingBox();
        if (bounds == null || bounds.maxX() < bounds.minX() || bounds.maxY() < bounds.minY() || bounds.maxZ() < bounds.minZ()) {
            return;
        }

        long now = level.getGameTime();
        MountedCache cache = MOUNTED_CACHE.get(be);
        // Rebuilds when there is no entry, the bounds moved, or the entry is too old. Built at
        // tick 1000, it is rebuilt at tick 1200 because 1200 - 1000 = 200 >= 200.
        if (cache == null || !cache.matches(bounds) || now - cache.builtAtGameTime >= MOUNTED_CACHE_LIFETIME_TICKS) {
            cache = buildMountedCache(level, bounds, now);
            MOUNTED_CACHE.put(be, cache);
        }

        // An empty face list stays cached, so a plot with nothing solid skips drawing without
        // rescanning until the entry expires.
        if (cache.faces.isEmpty()) {
            return;
        }

        BlockPos origin = be.getBlockPos();
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();

        // Config offsets read each frame push every face outward, so changing them takes effect
        // without a rebuild.
        float xOffset = (float) BrabeMexConfig.xOffset();
        float yOffset = (float) BrabeMexConfig.yOffset();
        float zOffset = (float) BrabeMexConfig.zOffset();

        for (ShieldFace face : cache.faces) {
            renderMountedFace(consumer, matrix, pose, face, origin, xOffset, yOffset, zOffset);
        }
    }

    /**
     * Makes two passes over the bounds in y, z, x order. The first pass records solid blocks
     * (non-air, with a non-empty collision shape) as packed positions, plus per-row minimum and
     * maximum coordinates along each axis. The second pass asks the index built from these which
     * cells are contained and emits a face for each side with no contained neighbour.
     */
    private static MountedCache buildMountedCache(Level level, BoundingBox3ic bounds, long gameTime) {
        Set<Long> solidBlocks = new HashSet<>();
        Map<Long, Long> xSpans = new HashMap<>();
        Map<Long, Long> ySpans = new HashMap<>();
        Map<Long, Long> zSpans = new HashMap<>();

        int scanned = 0;
        for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                    // One counter covers all three loops; once it passes the cap, the checks after
                    // the inner and middle loops carry the break outward. Larger plots are only
                    // partly scanned. A 100 x 100 x 100 plot stops in the 27th y layer, since
                    // 262,144 / 10,000 is about 26.2.
                    if (++scanned > MAX_SCANNED_BLOCKS) {
                        break;
                    }

                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }

                    VoxelShape shape = state.getCollisionShape(level, pos);
                    if (shape.isEmpty()) {
                        continue;
                    }

                    long encoded = pos.asLong();
                    solidBlocks.add(encoded);
                    // Each span map is keyed by the two other coordinates. For example, xSpans
                    // under key (y, z) holds the lowest and highest x of solid blocks in that row.
                    updateSpan(xSpans, ShieldHullIndex.pairKey(y, z), x);
                    updateSpan(ySpans, ShieldHullIndex.pairKey(x, z), y);
                    updateSpan(zSpans, ShieldHullIndex.pairKey(x, y), z);
                }
                if (scanned > MAX_SCANNED_BLOCKS) {
                    break;
                }
            }
            if (scanned > MAX_SCANNED_BLOCKS) {
                break;
            }
        }

        if (solidBlocks.isEmpty()) {
            return new MountedCache(bounds, gameTime, List.of());
        }

        ShieldHullIndex index = new ShieldHullIndex(
            bounds.minX(),
            bounds.minY(),
            bounds.minZ(),
            bounds.maxX(),
            bounds.maxY(),
            bounds.maxZ(),
            solidBlocks,
            xSpans,
            ySpans,
            zSpans,
            Map.of()
        );

        List<ShieldFace> faces = new ArrayList<>();
        // The counter is reset so the face pass gets its own full scan budget.
        scanned = 0;
        for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                    // The face cap ends the scan just as the cell cap does. Reaching it can also
                    // cut a cell's sides off partway, through the check inside the direction loop.
                    if (++scanned > MAX_SCANNED_BLOCKS || faces.size() >= MAX_RENDER_FACES) {
                        break;
                    }

                    if (!index.containsCell(x, y, z)) {
                        continue;
                    }

                    // Tests all six sides. A side is emitted only when the neighbouring cell is
                    // not contained, so two contained cells that touch share no face.
                    for (Direction direction : Direction.values()) {
                        if (index.containsCell(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ())) {
                            continue;
                        }

                        faces.add(new ShieldFace(x, y, z, direction));
                        if (faces.size() >= MAX_RENDER_FACES) {
                            break;
                        }
                    }
                }
                if (scanned > MAX_SCANNED_BLOCKS || faces.size() >= MAX_RENDER_FACES) {
                    break;
                }
            }
            if (scanned > MAX_SCANNED_BLOCKS || faces.size() >= MAX_RENDER_FACES) {
                break;
            }
        }

        // The list is copied into an unmodifiable list before it goes into the cache.
        return new MountedCache(bounds, gameTime, List.copyOf(faces));
    }

    /**
     * Widens the stored [min, max] span to include value; the first value for a key starts the
     * span at (value, value). For example, x values 5, 2, 9 give (5,5), then (2,5), then (2,9).
     */
    private static void updateSpan(Map<Long, Long> spans, long key, int value) {
        Long packed = spans.get(key);
        if (packed == null) {
            spans.put(key, ShieldHullIndex.packSpan(value, value));
            return;
        }

        int min = Math.min(ShieldHullIndex.spanMin(packed), value);
        int max = Math.max(ShieldHullIndex.spanMax(packed), value);
        spans.put(key, ShieldHullIndex.packSpan(min, max));
    }

    /**
     * Converts the face's absolute cell to a block-local unit cube relative to the generator, then
     * draws the chosen side. That side is pushed out by its own axis offset and stretched by the
     * other two offsets on both ends. With xOffset 0.1, an EAST face lies at x1 + 0.1.
     */
    private static void renderMountedFace(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose pose, ShieldFace face, BlockPos origin, float xOffset, float yOffset, float zOffset) {
        float x0 = face.x - origin.getX();
        float y0 = face.y - origin.getY();
        float z0 = face.z - origin.getZ();
        float x1 = x0 + 1.0f;
        float y1 = y0 + 1.0f;
        float z1 = z0 + 1.0f;

        switch (face.direction) {
            case WEST -> renderQuad(consumer, matrix, pose,
                x0 - xOffset, y0 - yOffset, z0 - zOffset,
                x0 - xOffset, y1 + yOffset, z1 + zOffset,
                face.direction);
            case EAST -> renderQuad(consumer, matrix, pose,
                x1 + xOffset, y0 - yOffset, z0 - zOffset,
                x1 + xOffset, y1 + yOffset, z1 + zOffset,
                face.direction);
            case DOWN -> renderQuad(consumer, matrix, pose,
                x0 - xOffset, y0 - yOffset, z0 - zOffset,
                x1 + xOffset, y0 - yOffset, z1 + zOffset,
                face.direction);
            case UP -> renderQuad(consumer, matrix, pose,
                x0 - xOffset, y1 + yOffset, z0 - zOffset,
                x1 + xOffset, y1 + yOffset, z1 + zOffset,
                face.direction);
            case NORTH -> renderQuad(consumer, matrix, pose,
                x0 - xOffset, y0 - yOffset, z0 - zOffset,
                x1 + xOffset, y1 + yOffset, z0 - zOffset,
                face.direction);
            case SOUTH -> renderQuad(consumer, matrix, pose,
                x0 - xOffset, y0 - yOffset, z1 + zOffset,
                x1 + xOffset, y1 + yOffset, z1 + zOffset,
                face.direction);
        }
    }

    /**
     * The normal is the direction's unit step. Texture repeats are the quad's extent divided by 4,
     * but never below 1, so an inflated single-block face maps UV 0..1 and an extent of 8 maps
     * 0..2.
     */
    private static void renderQuad(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose pose, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, Direction direction) {
        float nx = direction.getStepX();
        float ny = direction.getStepY();
        float nz = direction.getStepZ();

        switch (direction.getAxis()) {
            case X -> {
                float uSize = Math.max(1.0f, (maxZ - minZ) / 4.0f);
                float vSize = Math.max(1.0f, (maxY - minY) / 4.0f);
                if (direction == Direction.WEST) {
                    addVertex(consumer, matrix, pose, minX, minY, maxZ, 0.0f, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, minY, minZ, uSize, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, maxY, minZ, uSize, 0.0f, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, maxY, maxZ, 0.0f, 0.0f, nx, ny, nz);
                } else {
                    addVertex(consumer, matrix, pose, maxX, minY, minZ, 0.0f, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, minY, maxZ, uSize, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, maxY, maxZ, uSize, 0.0f, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, maxY, minZ, 0.0f, 0.0f, nx, ny, nz);
                }
            }
            case Y -> {
                float uSize = Math.max(1.0f, (maxX - minX) / 4.0f);
                float vSize = Math.max(1.0f, (maxZ - minZ) / 4.0f);
                if (direction == Direction.DOWN) {
                    addVertex(consumer, matrix, pose, minX, minY, minZ, 0.0f, 0.0f, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, minY, minZ, uSize, 0.0f, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, minY, maxZ, uSize, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, minY, maxZ, 0.0f, vSize, nx, ny, nz);
                } else {
                    addVertex(consumer, matrix, pose, minX, maxY, maxZ, 0.0f, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, maxY, maxZ, uSize, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, maxY, minZ, uSize, 0.0f, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, maxY, minZ, 0.0f, 0.0f, nx, ny, nz);
                }
            }
            case Z -> {
                float uSize = Math.max(1.0f, (maxX - minX) / 4.0f);
                float vSize = Math.max(1.0f, (maxY - minY) / 4.0f);
                if (direction == Direction.NORTH) {
                    addVertex(consumer, matrix, pose, maxX, minY, minZ, uSize, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, minY, minZ, 0.0f, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, maxY, minZ, 0.0f, 0.0f, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, maxY, minZ, uSize, 0.0f, nx, ny, nz);
                } else {
                    addVertex(consumer, matrix, pose, minX, minY, maxZ, 0.0f, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, minY, maxZ, uSize, vSize, nx, ny, nz);
                    addVertex(consumer, matrix, pose, maxX, maxY, maxZ, uSize, 0.0f, nx, ny, nz);
                    addVertex(consumer, matrix, pose, minX, maxY, maxZ, 0.0f, 0.0f, nx, ny, nz);
                }
            }
        }
    }

    /**
     * Every vertex gets the same pale cyan tint at 0.82 alpha, no overlay and full brightness, so
     * the shield looks the same in any light. The normal is transformed by the current pose.
     */
    private static void addVertex(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose pose, float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        consumer.addVertex(matrix, x, y, z)
            .setColor(0.82f, 0.96f, 1.0f, 0.82f)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(LightTexture.FULL_BRIGHT)
            .setNormal(pose, nx, ny, nz);
    }

    /**
     * Extends RenderStateShard only so that create can use its protected shard constants.
     */
    private static final class ShieldRenderType extends RenderStateShard {
        private ShieldRenderType() {
            super(null, null, null);
        }

        static RenderType create(ResourceLocation texture) {
            // Sets up the translucent entity shader, a texture with blur and mipmapping off,
            // translucent blending and a less-or-equal depth test. Culling is off so the inside is
            // visible, and only colour is written, so the shield leaves the depth buffer
            // untouched.
            RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                .setTextureState(new TextureStateShard(texture, false, false))
                .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                .setDepthTestState(LEQUAL_DEPTH_TEST)
                .setCullState(NO_CULL)
                .setWriteMaskState(COLOR_WRITE)
                .setLightmapState(LIGHTMAP)
                .setOverlayState(OVERLAY)
                .createCompositeState(false);

            // The arguments after the mode are the buffer size, affectsCrumbling and sortOnUpload;
            // sorting on upload orders the translucent quads before drawing.
            return RenderType.create(
                "brabemex:shield_barrier",
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                true,
                true,
                state
            );
        }
    }

    /**
     * A sphere vertex position together with its unit normal.
     */
    private record SpherePoint(float x, float y, float z, float nx, float ny, float nz) {
    }

    /**
     * Absolute block coordinates of a contained cell and the side of it that is exposed.
     */
    private record ShieldFace(int x, int y, int z, Direction direction) {
    }

    /**
     * Copies the bounds into ints so matches can compare them field by field against the current
     * plot bounds.
     */
    private record MountedCache(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, long builtAtGameTime, List<ShieldFace> faces) {
        MountedCache(BoundingBox3ic bounds, long builtAtGameTime, List<ShieldFace> faces) {
            this(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ(), builtAtGameTime, faces);
        }

        boolean matches(BoundingBox3ic bounds) {
            return minX == bounds.minX()
                && minY == bounds.minY()
                && minZ == bounds.minZ()
                && maxX == bounds.maxX()
                && maxY == bounds.maxY()
                && maxZ == bounds.maxZ();
        }
    }
}
