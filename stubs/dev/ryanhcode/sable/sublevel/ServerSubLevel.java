// Stand-in for Sable's ServerSubLevel: a rigid body that moves by its velocity each tick and ticks the block entities in its plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class ServerSubLevel extends SubLevel {
    private final Vector3d linearVelocity = new Vector3d();

    public ServerSubLevel(ServerLevel level, BoundingBox3ic plotBox, Pose3d pose) {
        super(level, plotBox, pose);
    }

    @Override
    public ServerLevel getLevel() {
        return (ServerLevel) super.getLevel();
    }

    public Vector3d linearVelocity() {
        return linearVelocity;
    }

    /** The world box around the plot's blocks as the logical pose places them. */
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic plot = getPlot().getBoundingBox();
        double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (int corner = 0; corner < 8; corner++) {
            Vec3 world = logicalPose.transformPosition(new Vec3(
                    (corner & 1) == 0 ? plot.minX() : plot.maxX() + 1,
                    (corner & 2) == 0 ? plot.minY() : plot.maxY() + 1,
                    (corner & 4) == 0 ? plot.minZ() : plot.maxZ() + 1));
            double[] point = {world.x, world.y, world.z};
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], point[axis]);
                max[axis] = Math.max(max[axis], point[axis]);
            }
        }
        return new BoundingBox3dc(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    public void tick() {
        lastPose.set(logicalPose);
        logicalPose.position().add(linearVelocity);
        BoundingBox3ic plot = getPlot().getBoundingBox();
        for (int x = plot.minX(); x <= plot.maxX(); x++) {
            for (int y = plot.minY(); y <= plot.maxY(); y++) {
                for (int z = plot.minZ(); z <= plot.maxZ(); z++) {
                    if (getLevel().getBlockEntity(new BlockPos(x, y, z)) instanceof BlockEntitySubLevelActor actor) {
                        actor.sable$tick(this);
                    }
                }
            }
        }
    }
}
