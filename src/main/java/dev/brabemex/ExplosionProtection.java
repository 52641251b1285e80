/*
 * Generators add themselves through markActive to a shared list of weak references, so collected
 * block entities drop out without explicit removal. On each detonation in a server level, the
 * listener gathers the powered generators of that level, pruning dead entries along the way. It
 * then removes every affected block position that any of them protects. The shared list is locked
 * while entries are added or scanned, and the filtered copy is checked outside the lock.
 */
package dev.brabemex;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Drops block targets of explosions that lie inside a powered shield.
 *
 * <p>Stationary generators use a distance check against their ground range. Mounted
 * generators check their cached hull boxes, inflated by the configured stand-off, in the
 * local coordinates of the generator's Sable sub-level.</p>
 */
public final class ExplosionProtection {
    /**
     * Weak references let a generator be garbage collected even if it never deregisters; cleared
     * entries are pruned in activeGeneratorsFor.
     */
    private static final List<WeakReference<ShieldGeneratorBlockEntity>> ACTIVE = new ArrayList<>();

    private ExplosionProtection() {
    }

    public static void markActive(ShieldGeneratorBlockEntity generator) {
        // The linear scan keeps one entry per generator, so repeated calls add no duplicates at a
        // cost proportional to the list size.
        synchronized (ACTIVE) {
            for (WeakReference<ShieldGeneratorBlockEntity> ref : ACTIVE) {
                if (ref.get() == generator) {
                    return;
                }
            }
            ACTIVE.add(new WeakReference<>(generator));
        }
    }

    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel explosionLevel)) {
            return;
        }

        // Collecting first lets an explosion with no powered generator in its level skip the
        // per-block check entirely.
        List<ShieldGeneratorBlockEntity> generators = activeGeneratorsFor(explosionLevel);
        if (generators.isEmpty()) {
            return;
        }

        event.getAffectedBlocks().removeIf(pos -> isProtected(pos, explosionLevel, generators));
    }

    private static List<ShieldGeneratorBlockEntity> activeGeneratorsFor(ServerLevel explosionLevel) {
        List<ShieldGeneratorBlockEntity> result = new ArrayList<>();
        synchronized (ACTIVE) {
            Iterator<WeakReference<ShieldGeneratorBlockEntity>> it = ACTIVE.iterator();
            while (it.hasNext()) {
                ShieldGeneratorBlockEntity gen = it.next().get();
                // Removed, collected or level-less generators are dropped for good, while
                // unpowered ones are skipped but kept in the list.
                if (gen == null || gen.isRemoved() || gen.getLevel() == null) {
                    it.remove();
                    continue;
                }
                if (!gen.isShieldPowered()) {
                    continue;
                }
                if (!gen.isMounted()) {
                    if (gen.getLevel() == explosionLevel) {
                        result.add(gen);
                    }
                } else {
                    // Mounted generators only count while they sit on a sub-level.
                    if (gen.getLevel() == explosionLevel && SableCompanion.INSTANCE.getContaining(gen) != null) {
                        result.add(gen);
                    }
                }
            }
        }
        return result;
    }

    private static boolean isProtected(BlockPos pos, ServerLevel level, List<ShieldGeneratorBlockEntity> generators) {
        // Block centres are compared, so a ground range of 4 around a generator at 0,0,0 protects
        // block 4,0,0 at distance 4 but not block 3,0,3 at about 4.24.
        Vec3 point = Vec3.atCenterOf(pos);
        for (ShieldGeneratorBlockEntity gen : generators) {
            if (!gen.isShieldPowered()) {
                continue;
            }
            if (!gen.isMounted()) {
                Vec3 center = Vec3.atCenterOf(gen.getBlockPos());
                double range = gen.getGroundRange();
                // Squared distances avoid a square root for each block and generator pair.
                if (point.distanceToSqr(center) <= range * range) {
                    return true;
                }
                continue;
            }

            SubLevelAccess generatorSubLevel = SableCompanion.INSTANCE.getContaining(gen);
            if (generatorSubLevel == null || gen.getLevel() != level) {
                continue;
            }
            // Sub-levels are compared by identity; a null result means the block lies in the plain
            // world, where its position is already in world coordinates.
            SubLevelAccess affectedSubLevel = SableCompanion.INSTANCE.getContaining(level, pos);
            Vec3 local;
            if (affectedSubLevel == generatorSubLevel) {
                local = point;
            } else {
                // A point on another sub-level is taken to world first, then into the generator
                // sub-level's local frame.
                Vec3 world = affectedSubLevel == null ? point : affectedSubLevel.logicalPose().transformPosition(point);
                local = generatorSubLevel.logicalPose().transformPositionInverse(world);
            }

            // Hull boxes are in the generator sub-level's local frame, so the transformed point is
            // tested. The offsets are read for each box, so config changes take effect at the next
            // explosion.
            for (AABB raw : gen.getCachedHullBoxes()) {
                AABB protectedHull = raw.inflate(BrabeMexConfig.xOffset(), BrabeMexConfig.yOffset(), BrabeMexConfig.zOffset());
                if (protectedHull.contains(local)) {
                    return true;
                }
            }
        }
        return false;
    }

}
