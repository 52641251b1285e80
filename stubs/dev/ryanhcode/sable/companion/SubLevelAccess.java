// Stand-in for Sable's SubLevelAccess: what any sub-level offers.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3d;

public interface SubLevelAccess {
    Pose3d logicalPose();
}
