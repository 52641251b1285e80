// Stand-in for Sable's SubLevel: a plot in a level, shown in the world through its logical pose; the last pose is the one before this tick.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.world.level.Level;

public abstract class SubLevel implements SubLevelAccess {
    private final Level level;
    private final SubLevelPlot plot;
    protected final Pose3d logicalPose;
    protected final Pose3d lastPose;

    protected SubLevel(Level level, BoundingBox3ic plotBox, Pose3d pose) {
        this.level = level;
        this.plot = new SubLevelPlot(plotBox);
        this.logicalPose = pose;
        this.lastPose = new Pose3d(pose);
    }

    public Level getLevel() {
        return level;
    }

    public SubLevelPlot getPlot() {
        return plot;
    }

    @Override
    public Pose3d logicalPose() {
        return logicalPose;
    }

    public Pose3d lastPose() {
        return lastPose;
    }
}
