// Stand-in for Minecraft's Explosion: its centre and the block positions it is going to destroy.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class Explosion {
    private final Vec3 center;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Vec3 center) {
        this.center = center;
    }

    public Vec3 center() {
        return center;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
