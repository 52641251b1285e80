// Stand-in for Sable's ClientSubLevel: the client's copy of a sub-level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientSubLevel extends SubLevel {
    public ClientSubLevel(ClientLevel level, BoundingBox3ic plotBox, Pose3d pose) {
        super(level, plotBox, pose);
    }
}
