// Stand-in for Sable's plot: the box of level positions where a sub-level's blocks live.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

public final class SubLevelPlot {
    private BoundingBox3ic boundingBox;

    public SubLevelPlot(BoundingBox3ic boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox3ic getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBox3ic boundingBox) {
        this.boundingBox = boundingBox;
    }
}
