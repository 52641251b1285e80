/*
 * Keeps players, other entities and other sub-levels out of a shield volume on each server tick.
 * tickStatic treats the shield as a sphere around the generator block, while tickMounted builds a
 * padded hull from the solid blocks of the generator's own sub-level and tests motion in that
 * sub-level's local frame. Players are teleported back to their last position recorded outside the
 * volume, other entities are moved to the point where they entered and given outward speed, and
 * other sub-levels receive a velocity change through their rigid-body handle. Two static weak
 * collections hold state across ticks: saved player positions per generator and projectiles that
 * were fired from inside the hull.
 */
package dev.brabemex;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3d;

public final class ShieldPhysics {
    /**
     * Outgoing normal speed is the incoming normal speed times this, so a bounce leaves slightly
     * faster than it arrived: an inward 0.5 becomes an outward 0.54.
     */
    private static final double RESTITUTION = 1.08;
    /**
     * Lowest outward speed given to a blocked entity, so even a slow or resting entity is pushed
     * clear.
     */
    private static final double MIN_ENTITY_BOUNCE = 0.22;
    private static final double MIN_SHIP_BOUNCE = 0.16;
    /**
     * Extra distance placed between a corrected position and the shield surface, so the next test
     * does not find the point still on or inside the boundary.
     */
    private static final double POSITION_EPSILON = 0.06;
    /**
     * Added to each side of the entity search box, so entities that move fast enough to cross the
     * shield in one tick are still found.
     */
    private static final double ENTITY_SCAN_MARGIN = 10.0;
    /**
     * Upper bound on cells visited in a hull scan (262144). A larger plot is cut off in the loop's
     * y, z, x order, so the hull then covers only its lower layers.
     */
    private static final int MAX_SCANNED_BLOCKS = 256 * 1024;
    /**
     * If the cell range around a swept segment is larger than this, the exact per-cell test is
     * replaced by sampling along the segment.
     */
    private static final int MAX_COLLISION_CANDIDATE_CELLS = 250_000;

    /**
     * Projectiles fired from inside a mounted shield, which may pass out through it. Weak keys let
     * removed projectiles drop out without an explicit removal.
     */
    private static final Set<Projectile> MOUNTED_OUTBOUND_PROJECTILES =
            Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * For each generator, the last feet position of each player that was seen outside its shield.
     * Weak keys tie this state to the generator object's lifetime.
     */
    private static final Map<ShieldGeneratorBlockEntity, Map<UUID, Vec3>> LAST_SAFE_PLAYER_POSITIONS =
            new WeakHashMap<>();

    private ShieldPhysics() {
    }

    /**
     * Drops every saved player position for this generator, so a later tick starts with none and
     * does not push players back to old spots.
     */
    public static void clearPlayerTracking(ShieldGeneratorBlockEntity generator) {
        LAST_SAFE_PLAYER_POSITIONS.remove(generator);
    }

    private static Map<UUID, Vec3> playerSafePositions(ShieldGeneratorBlockEntity generator) {
        // Creates the per-generator map the first time it is needed, so callers always get a map
        // that they can write to.
        return LAST_SAFE_PLAYER_POSITIONS.computeIfAbsent(generator, ignored -> new HashMap<>());
    }

    /**
     * Sphere mode. The center is the middle of the generator's block, and the radius is the block
     * state's RANGE value. The value returned by updateShieldCenter is used as the previous tick's
     * center, and entity offsets from the previous tick are measured from it.
     */
    public static void tickStatic(ShieldGeneratorBlockEntity generator, ServerLevel level) {
        Vec3 center = Vec3.atCenterOf(generator.getBlockPos());
        Vec3 previousCenter = generator.updateShieldCenter(center);

        int radius = generator.getBlockState().getValue(ShieldGeneratorBlock.RANGE);
        bounceEntitiesSphere(generator, level, previousCenter, center, radius);

        // Passes null as the own sub-level, so no sub-level is skipped by the identity check.
        bounceShipsSphere(level, null, center, radius);
    }

    /**
     * Hull mode. Geometry is taken in the plot coordinates of the generator's own sub-level, and
     * entities and sub-levels are searched for in the parent level.
     */
    public static void tickMounted(ShieldGeneratorBlockEntity generator, ServerSubLevel ownSubLevel) {
        ServerLevel parent = ownSubLevel.getLevel();
        HullGeometry hull = getEntireCraftHull(generator, ownSubLevel, parent);

        // An empty hull or a missing index means there is nothing to collide with. Both later
        // steps would need the index or the boxes.
        if (hull.boxes().isEmpty() || hull.index() == null) {
            return;
        }

        bounceEntitiesHull(generator, parent, ownSubLevel, hull.index());
        bounceShipsHull(parent, ownSubLevel, hull.boxes());
    }

    /**
     * Builds or reuses the hull for this game time. Every non-air block in the plot bounds that
     * has a non-empty collision shape adds its boxes at block coordinates and records its cell,
     * its per-row extents and its boxes. The result is cached on the generator.
     */
    private static HullGeometry getEntireCraftHull(
            ShieldGeneratorBlockEntity generator,
            ServerSubLevel subLevel,
            ServerLevel level
    ) {
        long gameTime = level.getGameTime();

        // Reuses the stored boxes and index while the generator reports its cache as valid for
        // this game time, which avoids a full rescan.
        if (generator.isHullCacheValid(gameTime)) {
            return new HullGeometry(generator.getCachedHullBoxes(), generator.getCachedHullIndex());
        }

        BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();

        // A missing plot box, or one that is inverted on any axis, yields an empty hull with no
        // index.
        if (bounds == null || bounds.maxX() < bounds.minX() || bounds.maxY() < bounds.minY() || bounds.maxZ() < bounds.minZ()) {
            return new HullGeometry(List.of(), null);
        }

        List<AABB> hull = new ArrayList<>();
        Set<Long> solidBlocks = new HashSet<>();
        Map<Long, Long> xSpans = new HashMap<>();
        Map<Long, Long> ySpans = new HashMap<>();
        Map<Long, Long> zSpans = new HashMap<>();
        Map<Long, List<AABB>> collisionBoxesByCell = new HashMap<>();

        int scanned = 0;

        for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
            for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                    scanned++;
                    // Sets y past the last layer before breaking, so all three loops stop at the
                    // cap.
                    if (scanned > MAX_SCANNED_BLOCKS) {
                        // Pushes y past the bounds so the outer loops end as well.
                        y = bounds.maxY() + 1;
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

                    boolean hasCollision = false;

                    // toAabbs gives boxes relative to the block, and move shifts them into plot
                    // coordinates. For example, a bottom slab box 0..1, 0..0.5, 0..1 at block
                    // (3,5,7) becomes 3..4, 5..5.5, 7..8.
                    for (AABB localBox : shape.toAabbs()) {
                        AABB craftBox = localBox.move(pos);
                        hull.add(craftBox);
                        collisionBoxesByCell
                                .computeIfAbsent(pos.asLong(), ignored -> new ArrayList<>())
                                .add(craftBox);
                        hasCollision = true;
                    }

                    // A cell is recorded as solid only if its shape produced at least one box.
                    if (hasCollision) {
                        solidBlocks.add(pos.asLong());

                        // Each map keys a row of cells by the other two coordinates and widens
                        // that row's min and max along the remaining axis. For example, solid
                        // cells at x = 2 and x = 9 in row (y, z) give the x span 2..9.
                        updateSpan(xSpans, ShieldHullIndex.pairKey(y, z), x);
                        updateSpan(ySpans, ShieldHullIndex.pairKey(x, z), y);
                        updateSpan(zSpans, ShieldHullIndex.pairKey(x, y), z);
                    }
                }
            }
        }

        // A plot that contains only air or shapeless blocks produces no index, and tickMounted
        // then returns early.
        if (solidBlocks.isEmpty()) {
            return new HullGeometry(List.of(), null);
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
                collisionBoxesByCell
        );

        // Only a non-empty result is cached. Empty results return earlier and are rebuilt on the
        // next call.
        generator.setHullCache(hull, index, gameTime);

        return new HullGeometry(hull, index);
    }

    /**
     * Widens the packed min and max for one row. The first value v gives the span v..v. Values 4,
     * 9 and 2 in turn give 4..4, then 4..9, then 2..9.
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
     * The search box is the sub-level's world bounds grown by the configured shield offsets plus
     * the scan margin. Players are handled first by position enforcement. Every other live entity
     * that the generator blocks is swept from last tick to this tick in hull-local space, and on
     * entry it is moved back out and given outward speed.
     */
    private static void bounceEntitiesHull(
            ShieldGeneratorBlockEntity generator,
            ServerLevel level,
            ServerSubLevel ownSubLevel,
            ShieldHullIndex index
    ) {
        BoundingBox3dc worldBounds = ownSubLevel.boundingBox();
        AABB scan = new AABB(
                worldBounds.minX(),
                worldBounds.minY(),
                worldBounds.minZ(),
                worldBounds.maxX(),
                worldBounds.maxY(),
                worldBounds.maxZ()
        ).inflate(
                BrabeMexConfig.xOffset() + ENTITY_SCAN_MARGIN,
                BrabeMexConfig.yOffset() + ENTITY_SCAN_MARGIN,
                BrabeMexConfig.zOffset() + ENTITY_SCAN_MARGIN
        );

        enforcePlayersHull(generator, level, ownSubLevel, index, scan);

        // Players are filtered out here because enforcePlayersHull has already handled them.
        List<Entity> entities = level.getEntities((Entity) null, scan, candidate ->
                candidate.isAlive() && !(candidate instanceof Player));

        for (Entity entity : entities) {
            if (!shouldBlockEntity(generator, entity)) {
                continue;
            }

            double halfHeight = entity.getBbHeight() * 0.5;
            // Half-width has a floor of 0.04, so very thin entities still get a non-zero pad.
            double halfWidth = Math.max(0.04, entity.getBbWidth() * 0.5);
            Vec3 currentWorld = entity.position().add(0.0, halfHeight, 0.0);
            Vec3 previousWorld = new Vec3(entity.xo, entity.yo + halfHeight, entity.zo);

            // The previous position is taken through the last pose and the current one through the
            // present pose. This way the local segment also includes the hull's own movement
            // between ticks.
            Vec3 previousLocal = ownSubLevel.lastPose().transformPositionInverse(previousWorld);
            Vec3 currentLocal = ownSubLevel.logicalPose().transformPositionInverse(currentWorld);

            boolean projectileHit = entity instanceof Projectile;

            // A projectile that counts as fired from inside the hull skips the sweep completely.
            if (entity instanceof Projectile projectile && shouldPassMountedProjectile(
                    projectile,
                    ownSubLevel,
                    index,
                    previousWorld,
                    currentWorld,
                    halfWidth,
                    halfHeight
            )) {
                continue;
            }

            HullHit hit = firstSweptHullHit(previousLocal, currentLocal, halfWidth, halfHeight, index);

            if (hit == null) {
                continue;
            }

            Vec3 worldNormal = ownSubLevel.logicalPose().transformNormal(hit.localNormal).normalize();
            Vec3 correctedLocalCenter = hit.correctedLocalCenter;

            // A projectile keeps its leftover travel after the hit. If that travel points into the
            // surface it is mirrored across the normal, and 92% of it is added to the corrected
            // point. For example, with travel (0,-2,0), t = 0.25 and normal (0,1,0), the remaining
            // travel (0,-1.5,0) becomes (0,1.5,0), which adds 1.38 upward.
            if (projectileHit) {
                Vec3 localTravel = currentLocal.subtract(previousLocal);
                double remainingFraction = Math.max(0.0, 1.0 - hit.t);
                Vec3 remaining = localTravel.scale(remainingFraction);
                double intoSurface = remaining.dot(hit.localNormal);

                if (intoSurface < 0.0) {
                    remaining = remaining.subtract(hit.localNormal.scale(2.0 * intoSurface));
                }

                correctedLocalCenter = correctedLocalCenter.add(remaining.scale(0.92));
            }

            // The corrected center is converted back to world space. The feet position is that
            // center minus half the height.
            Vec3 correctedWorldCenter = ownSubLevel.logicalPose().transformPosition(correctedLocalCenter);

            moveBlockedEntity(
                    entity,
                    correctedWorldCenter.x,
                    correctedWorldCenter.y - halfHeight,
                    correctedWorldCenter.z
            );

            Vec3 velocity = entity.getDeltaMovement();
            double normalVelocity = velocity.dot(worldNormal);
            Vec3 tangential = velocity.subtract(worldNormal.scale(normalVelocity));

            // If the entity moves inward, its normal speed is reflected and scaled, so -0.5
            // becomes 0.54. Otherwise the normal part is set to 0.22, even if it was larger. The
            // tangential part is kept unchanged.
            double outwardSpeed = normalVelocity < 0.0
                    ? Math.max(MIN_ENTITY_BOUNCE, -normalVelocity * RESTITUTION)
                    : MIN_ENTITY_BOUNCE;

            entity.setDeltaMovement(tangential.add(worldNormal.scale(outwardSpeed)));
            // Marks the entity so that its changed motion is sent to clients.
            entity.hurtMarked = true;
        }
    }

    /**
     * Decides whether a projectile may pass through the hull because it comes from inside. Both of
     * its points are taken in the current pose. A projectile is remembered once its owner's center
     * is inside the padded volume, or once it is at most 4 ticks old and its previous point is
     * inside. While remembered it passes on every tick. It is forgotten once both points are
     * outside, but it still passes on that tick.
     */
    private static boolean shouldPassMountedProjectile(
            Projectile projectile,
            ServerSubLevel ownSubLevel,
            ShieldHullIndex index,
            Vec3 previousWorld,
            Vec3 currentWorld,
            double halfWidth,
            double halfHeight
    ) {
        double xPad = BrabeMexConfig.xOffset() + halfWidth;
        double yPad = BrabeMexConfig.yOffset() + halfHeight;
        double zPad = BrabeMexConfig.zOffset() + halfWidth;

        Vec3 previousInCurrentPose = ownSubLevel.logicalPose().transformPositionInverse(previousWorld);
        Vec3 currentInCurrentPose = ownSubLevel.logicalPose().transformPositionInverse(currentWorld);

        boolean rememberedOutbound = MOUNTED_OUTBOUND_PROJECTILES.contains(projectile);

        if (!rememberedOutbound) {
            boolean ownerInside = false;
            Entity owner = projectile.getOwner();

            if (owner != null && owner.isAlive()) {
                double ownerHalfHeight = owner.getBbHeight() * 0.5;
                double ownerHalfWidth = Math.max(0.04, owner.getBbWidth() * 0.5);
                Vec3 ownerWorld = owner.position().add(0.0, ownerHalfHeight, 0.0);
                Vec3 ownerLocal = ownSubLevel.logicalPose().transformPositionInverse(ownerWorld);

                ownerInside = isInsideShieldVolume(
                        ownerLocal,
                        BrabeMexConfig.xOffset() + ownerHalfWidth,
                        BrabeMexConfig.yOffset() + ownerHalfHeight,
                        BrabeMexConfig.zOffset() + ownerHalfWidth,
                        index
                );
            }

            // Only a very young projectile counts by its own position. An older one that is inside
            // can only be remembered through its owner.
            boolean spawnedInside = projectile.tickCount <= 4
                    && isInsideShieldVolume(previousInCurrentPose, xPad, yPad, zPad, index);

            if (ownerInside || spawnedInside) {
                MOUNTED_OUTBOUND_PROJECTILES.add(projectile);
                rememberedOutbound = true;
            }
        }

        if (!rememberedOutbound) {
            return false;
        }

        boolean previousInside = isInsideShieldVolume(previousInCurrentPose, xPad, yPad, zPad, index);
        boolean currentInside = isInsideShieldVolume(currentInCurrentPose, xPad, yPad, zPad, index);

        if (!previousInside && !currentInside) {
            MOUNTED_OUTBOUND_PROJECTILES.remove(projectile);
        }

        // A remembered projectile passes through this tick, whether it is still inside, crossing
        // or just clear of the volume.
        return true;
    }

    /**
     * Pads each solid cell by the configured offsets plus the entity's half-extents, so the
     * entity's center can be tested against a grown box. A start point already inside the padded
     * volume returns no hit, so entities that are already inside are never pushed by this sweep.
     */
    private static HullHit firstSweptHullHit(
            Vec3 previous,
            Vec3 current,
            double halfWidth,
            double halfHeight,
            ShieldHullIndex index
    ) {
        double xPad = BrabeMexConfig.xOffset() + halfWidth;
        double yPad = BrabeMexConfig.yOffset() + halfHeight;
        double zPad = BrabeMexConfig.zOffset() + halfWidth;

        if (isInsideShieldVolume(previous, xPad, yPad, zPad, index)) {
            return null;
        }

        SegmentHit hit = firstVolumeEntry(previous, current, xPad, yPad, zPad, index);

        if (hit == null) {
            return null;
        }

        // Moves the entry point outward along the face normal by POSITION_EPSILON.
        Vec3 corrected = hit.point.add(hit.normal.scale(POSITION_EPSILON));
        return new HullHit(hit.t, hit.normal, corrected);
    }

    /**
     * Limits the search to the cells spanned by the segment plus the pads and one extra cell on
     * each side, clipped to the index bounds. Each solid cell in that range becomes a padded box,
     * and the earliest segment entry over all boxes wins.
     */
    private static SegmentHit firstVolumeEntry(
            Vec3 start,
            Vec3 end,
            double xPad,
            double yPad,
            double zPad,
            ShieldHullIndex index
    ) {
        int minX = Math.max(index.minX(), floorToInt(Math.min(start.x, end.x) - xPad) - 1);
        int minY = Math.max(index.minY(), floorToInt(Math.min(start.y, end.y) - yPad) - 1);
        int minZ = Math.max(index.minZ(), floorToInt(Math.min(start.z, end.z) - zPad) - 1);
        int maxX = Math.min(index.maxX(), floorToInt(Math.max(start.x, end.x) + xPad) + 1);
        int maxY = Math.min(index.maxY(), floorToInt(Math.max(start.y, end.y) + yPad) + 1);
        int maxZ = Math.min(index.maxZ(), floorToInt(Math.max(start.z, end.z) + zPad) + 1);

        if (minX > maxX || minY > maxY || minZ > maxZ) {
            return null;
        }

        // The product is computed in long, so large ranges cannot overflow int. For example, a
        // range of 100 by 100 by 30 cells is 300000, which is over the cap and falls back to
        // sampling.
        long candidates = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);

        if (candidates > MAX_COLLISION_CANDIDATE_CELLS) {
            return firstVolumeEntrySampled(start, end, xPad, yPad, zPad, index);
        }

        SegmentHit earliest = null;
        double earliestT = Double.POSITIVE_INFINITY;

        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (!index.containsCell(x, y, z)) {
                        continue;
                    }

                    AABB protectedCell = new AABB(
                            x - xPad,
                            y - yPad,
                            z - zPad,
                            x + 1.0 + xPad,
                            y + 1.0 + yPad,
                            z + 1.0 + zPad
                    );

                    SegmentHit hit = segmentEntry(start, end, protectedCell);

                    if (hit != null && hit.t < earliestT) {
                        earliestT = hit.t;
                        earliest = hit;
                    }
                }
            }
        }

        return earliest;
    }

    /**
     * Samples the segment at 4 points per block of length, with at least 8 and at most 256
     * samples; a length of 10 gives 40 samples. At the first change from outside to inside, 14
     * halvings narrow the crossing to 1/16384 of one sample gap.
     */
    private static SegmentHit firstVolumeEntrySampled(
            Vec3 start,
            Vec3 end,
            double xPad,
            double yPad,
            double zPad,
            ShieldHullIndex index
    ) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();

        if (length < 1.0e-9) {
            return null;
        }

        int steps = Math.max(8, Math.min(256, (int) Math.ceil(length * 4.0)));

        double previousT = 0.0;
        // The start point is not tested and is assumed to be outside; firstSweptHullHit has
        // already returned early for a start that is inside.
        boolean previousInside = false;

        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 point = start.add(delta.scale(t));
            boolean inside = isInsideShieldVolume(point, xPad, yPad, zPad, index);

            if (!previousInside && inside) {
                double low = previousT;
                double high = t;

                for (int j = 0; j < 14; j++) {
                    double mid = (low + high) * 0.5;
                    Vec3 midPoint = start.add(delta.scale(mid));

                    if (isInsideShieldVolume(midPoint, xPad, yPad, zPad, index)) {
                        high = mid;
                    } else {
                        low = mid;
                    }
                }

                double hitT = high;
                Vec3 hitPoint = start.add(delta.scale(hitT));
                // The sampled path has no face information, so the reported normal simply points
                // back along the direction of travel.
                Vec3 normal = delta.scale(-1.0).normalize();
                return new SegmentHit(hitT, hitPoint, normal);
            }

            previousInside = inside;
            previousT = t;
        }

        return null;
    }

    /**
     * Checks whether the point lies within any solid cell grown by the pads, with the boundaries
     * counting as inside, and returns on the first match. Only cells whose index is at most one
     * cell beyond the padded extent of the point are checked.
     */
    private static boolean isInsideShieldVolume(
            Vec3 point,
            double xPad,
            double yPad,
            double zPad,
            ShieldHullIndex index
    ) {
        int minX = Math.max(index.minX(), floorToInt(point.x - xPad) - 1);
        int minY = Math.max(index.minY(), floorToInt(point.y - yPad) - 1);
        int minZ = Math.max(index.minZ(), floorToInt(point.z - zPad) - 1);
        int maxX = Math.min(index.maxX(), floorToInt(point.x + xPad) + 1);
        int maxY = Math.min(index.maxY(), floorToInt(point.y + yPad) + 1);
        int maxZ = Math.min(index.maxZ(), floorToInt(point.z + zPad) + 1);

        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    if (!index.containsCell(x, y, z)) {
                        continue;
                    }

                    if (point.x >= x - xPad && point.x <= x + 1.0 + xPad
                            && point.y >= y - yPad && point.y <= y + 1.0 + yPad
                            && point.z >= z - zPad && point.z <= z + 1.0 + zPad) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses floor rather than a cast, so negative values round down: -0.5 gives -1, while (int)
     * would give 0.
     */
    private static int floorToInt(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Slab test on the segment from start to end, with t limited to 0..1. Each axis can raise the
     * entry time and lower the exit time. The axis that sets the latest entry provides the normal.
     * If the start is inside or exactly on the box, no axis raises entry above 0 and the normal
     * stays null, so the result is null. For example, x moving from 0 to 2 into a box with x 1..3
     * enters at t = 0.5 with normal (-1,0,0).
     */
    private static SegmentHit segmentEntry(Vec3 start, Vec3 end, AABB box) {
        Vec3 d = end.subtract(start);

        double tEnter = 0.0;
        double tExit = 1.0;
        Vec3 entryNormal = null;

        AxisResult x = axisIntersect(start.x, d.x, box.minX, box.maxX,
                new Vec3(-1.0, 0.0, 0.0), new Vec3(1.0, 0.0, 0.0));
        if (x == null) {
            return null;
        }

        if (x.near > tEnter) {
            tEnter = x.near;
            entryNormal = x.nearNormal;
        }

        tExit = Math.min(tExit, x.far);

        if (tEnter > tExit) {
            return null;
        }

        AxisResult y = axisIntersect(start.y, d.y, box.minY, box.maxY,
                new Vec3(0.0, -1.0, 0.0), new Vec3(0.0, 1.0, 0.0));
        if (y == null) {
            return null;
        }

        if (y.near > tEnter) {
            tEnter = y.near;
            entryNormal = y.nearNormal;
        }

        tExit = Math.min(tExit, y.far);

        if (tEnter > tExit) {
            return null;
        }

        AxisResult z = axisIntersect(start.z, d.z, box.minZ, box.maxZ,
                new Vec3(0.0, 0.0, -1.0), new Vec3(0.0, 0.0, 1.0));
        if (z == null) {
            return null;
        }

        if (z.near > tEnter) {
            tEnter = z.near;
            entryNormal = z.nearNormal;
        }

        tExit = Math.min(tExit, z.far);

        if (tEnter > tExit) {
            return null;
        }

        if (tEnter < 0.0 || tEnter > 1.0 || entryNormal == null) {
            return null;
        }

        Vec3 point = start.add(d.scale(tEnter));
        return new SegmentHit(tEnter, point, entryNormal);
    }

    /**
     * Returns the parameter interval during which one coordinate lies inside min..max. With no
     * motion on this axis, the interval is unbounded if the coordinate is already inside and null
     * otherwise. When delta is negative, the times and the normals are swapped, so the near normal
     * belongs to the face reached first. For example, start 5, delta -4 and range 1..3 give near
     * 0.5 with normal (+1,0,0).
     */
    private static AxisResult axisIntersect(
            double start,
            double delta,
            double min,
            double max,
            Vec3 minNormal,
            Vec3 maxNormal
    ) {
        if (Math.abs(delta) < 1.0e-12) {
            if (start < min || start > max) {
                return null;
            }

            return new AxisResult(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, minNormal);
        }

        double t1 = (min - start) / delta;
        double t2 = (max - start) / delta;

        Vec3 n1 = minNormal;
        Vec3 n2 = maxNormal;

        if (t1 > t2) {
            double temp = t1;
            t1 = t2;
            t2 = temp;

            Vec3 tempN = n1;
            n1 = n2;
            n2 = tempN;
        }

        return new AxisResult(t1, t2, n1);
    }

    /**
     * For every other sub-level, its world box is converted into this hull's local frame. The
     * first hull box that overlaps it after growing by the configured offsets is used as the
     * contact. The target is pushed along the direction from that box's center to the target's
     * center.
     */
    private static void bounceShipsHull(ServerLevel level, ServerSubLevel ownSubLevel, List<AABB> hull) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);

        if (container == null) {
            return;
        }

        for (ServerSubLevel target : container.getAllSubLevels()) {
            if (target == ownSubLevel) {
                continue;
            }

            BoundingBox3dc targetBounds = target.boundingBox();
            AABB targetWorld = new AABB(
                    targetBounds.minX(),
                    targetBounds.minY(),
                    targetBounds.minZ(),
                    targetBounds.maxX(),
                    targetBounds.maxY(),
                    targetBounds.maxZ()
            );

            // The local box encloses all eight converted corners, so under rotation it can be
            // larger than the target really is.
            AABB targetLocal = transformAabbToLocal(targetWorld, ownSubLevel);

            AABB hitBox = null;

            for (AABB box : hull) {
                if (box.inflate(
                        BrabeMexConfig.xOffset(),
                        BrabeMexConfig.yOffset(),
                        BrabeMexConfig.zOffset()
                ).intersects(targetLocal)) {
                    hitBox = box;
                    break;
                }
            }

            if (hitBox == null) {
                continue;
            }

            Vec3 targetCenterWorld = targetWorld.getCenter();
            Vec3 targetCenterLocal = ownSubLevel.logicalPose().transformPositionInverse(targetCenterWorld);
            Vec3 shieldCenterLocal = hitBox.getCenter();

            Vec3 localNormal = targetCenterLocal.subtract(shieldCenterLocal);

            // Falls back to straight up when the two centers coincide, because that direction
            // cannot be normalized.
            if (localNormal.lengthSqr() < 1.0e-8) {
                localNormal = new Vec3(0.0, 1.0, 0.0);
            }

            localNormal = localNormal.normalize();

            Vec3 normal = ownSubLevel.logicalPose().transformNormal(localNormal).normalize();
            RigidBodyHandle handle = RigidBodyHandle.of(target);

            if (handle == null) {
                continue;
            }

            Vector3d current = handle.getLinearVelocity(new Vector3d());
            double radialVelocity = current.x * normal.x + current.y * normal.y + current.z * normal.z;

            // An inward normal speed is reflected and scaled, and an outward one is kept, with
            // MIN_SHIP_BOUNCE as the lowest value in both cases. For example, -0.5 gives a target
            // of 0.54 and a change of 1.04, 0.1 gives 0.16 and a change of 0.06, and 0.3 stays 0.3
            // with no change.
            double desiredOutward = radialVelocity < 0.0
                    ? Math.max(MIN_SHIP_BOUNCE, -radialVelocity * RESTITUTION)
                    : Math.max(MIN_SHIP_BOUNCE, radialVelocity);

            double radialDelta = desiredOutward - radialVelocity;

            // Skips sub-levels that already move outward fast enough, so no velocity is added for
            // a negligible change.
            if (radialDelta <= 1.0e-6) {
                continue;
            }

            // Adds only the change along the normal, with zero angular velocity, so the tangential
            // motion is left as it was.
            handle.addLinearAndAngularVelocity(
                    new Vector3d(
                            normal.x * radialDelta,
                            normal.y * radialDelta,
                            normal.z * radialDelta
                    ),
                    new Vector3d()
            );
        }
    }

    /**
     * Converts all eight corners through the inverse of the present pose and takes their min and
     * max on each axis, which gives an axis-aligned local box that encloses the world box.
     */
    private static AABB transformAabbToLocal(AABB world, ServerSubLevel ownSubLevel) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for (double x : new double[]{world.minX, world.maxX}) {
            for (double y : new double[]{world.minY, world.maxY}) {
                for (double z : new double[]{world.minZ, world.maxZ}) {
                    Vec3 p = ownSubLevel.logicalPose().transformPositionInverse(new Vec3(x, y, z));
                    minX = Math.min(minX, p.x);
                    minY = Math.min(minY, p.y);
                    minZ = Math.min(minZ, p.z);
                    maxX = Math.max(maxX, p.x);
                    maxY = Math.max(maxY, p.y);
                    maxZ = Math.max(maxZ, p.z);
                }
            }
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Tracks each player who is not allowed through. While the player is outside the padded hull,
     * the feet position is saved. Once the player is inside, they are teleported back to the saved
     * point if that point is outside under the present pose, and otherwise to the nearest point
     * outside found by axis search. A player first seen inside with no saved point is left where
     * they are.
     */
    private static void enforcePlayersHull(
            ShieldGeneratorBlockEntity generator,
            ServerLevel level,
            ServerSubLevel ownSubLevel,
            ShieldHullIndex index,
            AABB scan
    ) {
        Map<UUID, Vec3> safePositions = playerSafePositions(generator);

        for (ServerPlayer player : level.players()) {
            UUID id = player.getUUID();

            // Dead players, spectators, allowed players and players outside the scan area drop
            // their saved position, so nothing stale is used later.
            if (!player.isAlive() || player.isSpectator() || generator.allowsPlayer(player)
                    || !scan.intersects(player.getBoundingBox())) {
                safePositions.remove(id);
                continue;
            }

            double halfHeight = player.getBbHeight() * 0.5;
            double halfWidth = Math.max(0.04, player.getBbWidth() * 0.5);
            double xPad = BrabeMexConfig.xOffset() + halfWidth;
            double yPad = BrabeMexConfig.yOffset() + halfHeight;
            double zPad = BrabeMexConfig.zOffset() + halfWidth;

            Vec3 currentWorldCenter = player.position().add(0.0, halfHeight, 0.0);
            Vec3 currentLocalCenter = ownSubLevel.logicalPose().transformPositionInverse(currentWorldCenter);

            boolean inside = isInsideShieldVolume(currentLocalCenter, xPad, yPad, zPad, index);

            if (!inside) {
                safePositions.put(id, player.position());
                continue;
            }

            Vec3 safeFeet = safePositions.get(id);

            if (safeFeet == null) {
                continue;
            }

            Vec3 safeWorldCenter = safeFeet.add(0.0, halfHeight, 0.0);
            Vec3 safeInCurrentPose = ownSubLevel.logicalPose().transformPositionInverse(safeWorldCenter);

            Vec3 correctedWorldCenter;

            // The hull may have moved since the position was saved, so the saved point is tested
            // again under the present pose before it is used.
            if (!isInsideShieldVolume(safeInCurrentPose, xPad, yPad, zPad, index)) {
                correctedWorldCenter = safeWorldCenter;
            } else {
                Vec3 outsideLocal = findNearestOutsideLocal(currentLocalCenter, xPad, yPad, zPad, index);

                // If no point outside is found within the search distance, the player is left in
                // place for this tick.
                if (outsideLocal == null) {
                    continue;
                }

                correctedWorldCenter = ownSubLevel.logicalPose().transformPosition(outsideLocal);
            }

            moveBlockedPlayer(
                    player,
                    correctedWorldCenter.x,
                    correctedWorldCenter.y - halfHeight,
                    correctedWorldCenter.z
            );
        }
    }

    /**
     * Sphere version of player enforcement. The radius is grown by at least 0.15, or by half the
     * player's width. If the saved point is no longer outside, the player's center is projected
     * onto the grown sphere plus POSITION_EPSILON. For example, with radius 8 and a width of 0.6,
     * the center is placed 8.36 from the middle.
     */
    private static void enforcePlayersSphere(
            ShieldGeneratorBlockEntity generator,
            ServerLevel level,
            Vec3 center,
            double radius,
            AABB scan
    ) {
        Map<UUID, Vec3> safePositions = playerSafePositions(generator);

        for (ServerPlayer player : level.players()) {
            UUID id = player.getUUID();

            if (!player.isAlive() || player.isSpectator() || generator.allowsPlayer(player)
                    || !scan.intersects(player.getBoundingBox())) {
                safePositions.remove(id);
                continue;
            }

            double halfHeight = player.getBbHeight() * 0.5;
            double bodyPadding = Math.max(0.15, player.getBbWidth() * 0.5);
            double effectiveRadius = radius + bodyPadding;

            Vec3 currentCenter = player.position().add(0.0, halfHeight, 0.0);
            // A strict comparison, so a center exactly on the grown radius counts as outside and
            // is saved.
            boolean inside = currentCenter.distanceToSqr(center)
                    < effectiveRadius * effectiveRadius;

            if (!inside) {
                safePositions.put(id, player.position());
                continue;
            }

            Vec3 safeFeet = safePositions.get(id);

            if (safeFeet == null) {
                continue;
            }

            Vec3 safeCenter = safeFeet.add(0.0, halfHeight, 0.0);
            Vec3 correctedCenter;

            if (safeCenter.distanceToSqr(center) >= effectiveRadius * effectiveRadius) {
                correctedCenter = safeCenter;
            } else {
                Vec3 normal = currentCenter.subtract(center);

                // A player centered exactly on the middle has no direction, so they are moved
                // straight up.
                if (normal.lengthSqr() < 1.0e-10) {
                    normal = new Vec3(0.0, 1.0, 0.0);
                } else {
                    normal = normal.normalize();
                }

                correctedCenter = center.add(normal.scale(effectiveRadius + POSITION_EPSILON));
            }

            moveBlockedPlayer(
                    player,
                    correctedCenter.x,
                    correctedCenter.y - halfHeight,
                    correctedCenter.z
            );
        }
    }

    /**
     * Walks outward from the point along the six axis directions in steps of 0.25, up to 128. At
     * each distance it tries +x, -x, +y, -y, +z and -z in that order, so ties go to the direction
     * listed first. It makes at most 3072 probes and returns null if all of them are inside.
     */
    private static Vec3 findNearestOutsideLocal(
            Vec3 inside,
            double xPad,
            double yPad,
            double zPad,
            ShieldHullIndex index
    ) {
        Vec3[] directions = new Vec3[]{
                new Vec3(1.0, 0.0, 0.0),
                new Vec3(-1.0, 0.0, 0.0),
                new Vec3(0.0, 1.0, 0.0),
                new Vec3(0.0, -1.0, 0.0),
                new Vec3(0.0, 0.0, 1.0),
                new Vec3(0.0, 0.0, -1.0)
        };

        double step = 0.25;
        double maxDistance = 128.0;

        for (double distance = step; distance <= maxDistance; distance += step) {
            for (Vec3 direction : directions) {
                Vec3 candidate = inside.add(direction.scale(distance));

                if (!isInsideShieldVolume(candidate, xPad, yPad, zPad, index)) {
                    // Adds the margin along the same direction, so the returned point lies a
                    // little beyond the boundary that was found.
                    return candidate.add(direction.scale(POSITION_EPSILON));
                }
            }
        }

        return null;
    }

    /**
     * Moves the player through their network connection, so the client is told of the new
     * position. The rotation is kept, and velocity is cleared so that the player does not keep
     * moving back in.
     */
    private static void moveBlockedPlayer(ServerPlayer player, double x, double y, double z) {
        player.connection.teleport(
                x,
                y,
                z,
                player.getYRot(),
                player.getXRot()
        );
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
    }

    /**
     * Sphere version of entity blocking. The radius is grown by at least 0.15, or by half the
     * entity's width. Entities whose previous center was already inside, measured from the
     * previous center, are skipped. Others are swept against the current sphere, placed just
     * outside the entry point, and given outward speed as in the hull case.
     */
    private static void bounceEntitiesSphere(
            ShieldGeneratorBlockEntity generator,
            ServerLevel level,
            Vec3 previousCenter,
            Vec3 center,
            double radius
    ) {
        AABB scan = new AABB(center, center).inflate(radius + ENTITY_SCAN_MARGIN);

        enforcePlayersSphere(generator, level, center, radius, scan);

        List<Entity> entities = level.getEntities((Entity) null, scan, candidate ->
                candidate.isAlive() && !(candidate instanceof Player));

        for (Entity entity : entities) {
            if (!shouldBlockEntity(generator, entity)) {
                continue;
            }

            double halfHeight = entity.getBbHeight() * 0.5;
            double bodyPadding = Math.max(0.15, entity.getBbWidth() * 0.5);
            double effectiveRadius = radius + bodyPadding;

            Vec3 currentPoint = entity.position().add(0.0, halfHeight, 0.0);
            Vec3 previousPoint = new Vec3(entity.xo, entity.yo + halfHeight, entity.zo);

            Vec3 previousOffset = previousPoint.subtract(previousCenter);
            Vec3 currentOffset = currentPoint.subtract(center);

            double previousDistance = previousOffset.length();
            double currentDistance = currentOffset.length();

            if (previousDistance < effectiveRadius) {
                continue;
            }

            // Returns -1 when the segment does not enter the sphere within this tick's movement.
            double hitT = segmentSphereEntry(previousPoint, currentPoint, center, effectiveRadius);

            if (hitT < 0.0) {
                continue;
            }

            Vec3 travel = currentPoint.subtract(previousPoint);
            Vec3 hitPoint = previousPoint.add(travel.scale(hitT));
            // The normal at the entry point comes from the sphere's center. A point at the exact
            // center falls back to straight up.
            Vec3 normal = hitPoint.subtract(center);

            if (normal.lengthSqr() < 1.0e-10) {
                normal = new Vec3(0.0, 1.0, 0.0);
            } else {
                normal = normal.normalize();
            }

            Vec3 correctedCenter = hitPoint.add(normal.scale(POSITION_EPSILON));

            moveBlockedEntity(
                    entity,
                    correctedCenter.x,
                    correctedCenter.y - halfHeight,
                    correctedCenter.z
            );

            Vec3 velocity = entity.getDeltaMovement();
            double radialVelocity = velocity.dot(normal);
            Vec3 tangential = velocity.subtract(normal.scale(radialVelocity));

            double outwardSpeed = radialVelocity < 0.0
                    ? Math.max(MIN_ENTITY_BOUNCE, -radialVelocity * RESTITUTION)
                    : MIN_ENTITY_BOUNCE;

            entity.setDeltaMovement(tangential.add(normal.scale(outwardSpeed)));
            entity.hurtMarked = true;
        }
    }

    /**
     * Solves |m + t d|² = r² for t and returns the smaller root that lies in 0..1, then the larger
     * one, or -1 if neither does. For example, going from (10,0,0) to the origin with radius 5
     * gives a = 100, b = -200, c = 75 and roots 0.5 and 1.5, so the result is 0.5.
     */
    private static double segmentSphereEntry(Vec3 start, Vec3 end, Vec3 center, double radius) {
        Vec3 d = end.subtract(start);
        Vec3 m = start.subtract(center);

        double a = d.dot(d);

        // A segment of zero length cannot cross the sphere, which avoids dividing by a zero
        // coefficient.
        if (a < 1.0e-12) {
            return -1.0;
        }

        double b = 2.0 * m.dot(d);
        double c = m.dot(m) - radius * radius;
        double discriminant = b * b - 4.0 * a * c;

        if (discriminant < 0.0) {
            return -1.0;
        }

        double root = Math.sqrt(discriminant);
        double t1 = (-b - root) / (2.0 * a);
        double t2 = (-b + root) / (2.0 * a);

        if (t1 >= 0.0 && t1 <= 1.0) {
            return t1;
        }

        if (t2 >= 0.0 && t2 <= 1.0) {
            return t2;
        }

        return -1.0;
    }

    /**
     * A sub-level counts as hit when the point of its world box closest to the center is closer
     * than the radius. The push direction runs from the center to that point; if the center is
     * inside the box, it uses the box's center instead, and straight up as a last resort. The
     * lowest outward speed grows with penetration depth.
     */
    private static void bounceShipsSphere(ServerLevel level, ServerSubLevel ownSubLevel, Vec3 center, double radius) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);

        if (container == null) {
            return;
        }

        for (ServerSubLevel target : container.getAllSubLevels()) {
            if (target == ownSubLevel) {
                continue;
            }

            BoundingBox3dc bounds = target.boundingBox();

            Vec3 closest = new Vec3(
                    clamp(center.x, bounds.minX(), bounds.maxX()),
                    clamp(center.y, bounds.minY(), bounds.maxY()),
                    clamp(center.z, bounds.minZ(), bounds.maxZ())
            );

            double closestDistance = closest.distanceTo(center);

            if (closestDistance >= radius) {
                continue;
            }

            Vec3 targetCenter = new Vec3(
                    (bounds.minX() + bounds.maxX()) * 0.5,
                    (bounds.minY() + bounds.maxY()) * 0.5,
                    (bounds.minZ() + bounds.maxZ()) * 0.5
            );

            Vec3 contactOffset = closest.subtract(center);
            Vec3 fallbackOffset = targetCenter.subtract(center);

            Vec3 normal;

            if (contactOffset.lengthSqr() > 1.0e-8) {
                normal = contactOffset.normalize();
            } else if (fallbackOffset.lengthSqr() > 1.0e-8) {
                normal = fallbackOffset.normalize();
            } else {
                normal = new Vec3(0.0, 1.0, 0.0);
            }

            RigidBodyHandle handle = RigidBodyHandle.of(target);

            if (handle == null) {
                continue;
            }

            Vector3d current = handle.getLinearVelocity(new Vector3d());
            double radialVelocity = current.x * normal.x + current.y * normal.y + current.z * normal.z;
            double penetration = Math.max(0.0, radius - closestDistance);
            // Penetration adds 0.04 per block to the floor, up to 0.35 extra, which is reached at
            // a depth of 8.75. For example, radius 16 and distance 6 give a depth of 10 and a
            // floor of 0.51.
            double minimumOutward = MIN_SHIP_BOUNCE + Math.min(0.35, penetration * 0.04);

            double desiredOutward = radialVelocity < 0.0
                    ? Math.max(minimumOutward, -radialVelocity * RESTITUTION)
                    : Math.max(minimumOutward, radialVelocity);

            double radialDelta = desiredOutward - radialVelocity;

            if (radialDelta <= 1.0e-6) {
                continue;
            }

            handle.addLinearAndAngularVelocity(
                    new Vector3d(
                            normal.x * radialDelta,
                            normal.y * radialDelta,
                            normal.z * radialDelta
                    ),
                    new Vector3d()
            );
        }
    }

    /**
     * Players are moved through their connection so the client accepts the move, and other
     * entities are repositioned directly.
     */
    private static void moveBlockedEntity(Entity entity, double x, double y, double z) {
        if (entity instanceof ServerPlayer player) {
            player.connection.teleport(
                    x,
                    y,
                    z,
                    player.getYRot(),
                    player.getXRot()
            );
        } else {
            entity.setPos(x, y, z);
        }
    }

    /**
     * The checks run in order: players pass only if the generator allows them, item entities are
     * never blocked, projectiles and mobs follow the block state's allow flags, and every other
     * entity is blocked.
     */
    private static boolean shouldBlockEntity(ShieldGeneratorBlockEntity generator, Entity entity) {
        BlockState state = generator.getBlockState();

        if (entity instanceof Player player) {
            return !generator.allowsPlayer(player);
        }

        if (entity instanceof ItemEntity) {
            return false;
        }

        if (entity instanceof Projectile) {
            return !state.getValue(ShieldGeneratorBlock.ALLOW_PROJECTILES);
        }

        if (entity instanceof Mob) {
            return !state.getValue(ShieldGeneratorBlock.ALLOW_MOBS);
        }

        return true;
    }

    /**
     * Limits a value to min..max, for example to get the closest point of a box to a point.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * One axis's entry and exit parameters along a segment, together with the normal of the face
     * crossed at entry.
     */
    private record AxisResult(double near, double far, Vec3 nearNormal) {
    }

    /**
     * Entry parameter along a segment, the world or local point reached there, and the surface
     * normal at that point.
     */
    private record SegmentHit(double t, Vec3 point, Vec3 normal) {
    }

    /**
     * Hit parameter and local normal, plus the local center already moved outward by
     * POSITION_EPSILON.
     */
    private record HullHit(double t, Vec3 localNormal, Vec3 correctedLocalCenter) {
    }

    /**
     * Hull boxes in plot coordinates, with a null index when the hull is empty.
     */
    private record HullGeometry(List<AABB> boxes, ShieldHullIndex index) {
    }
}
