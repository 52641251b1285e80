// Stand-in for Sable's pose: a sub-level's plot point p appears in the world at position + orientation * (p - rotationPoint).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class Pose3d {
    private final Vector3d position;
    private final Quaterniond orientation;
    private final Vector3d rotationPoint;

    public Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
        this.position = position;
        this.orientation = orientation;
        this.rotationPoint = rotationPoint;
    }

    public Pose3d(Pose3d other) {
        this(new Vector3d(other.position), new Quaterniond(other.orientation), new Vector3d(other.rotationPoint));
    }

    public Vector3d position() {
        return position;
    }

    public void set(Pose3d other) {
        position.set(other.position);
        orientation.set(other.orientation);
        rotationPoint.set(other.rotationPoint);
    }

    public Vec3 transformPosition(Vec3 local) {
        Vector3d point = orientation.transform(new Vector3d(local.x, local.y, local.z).sub(rotationPoint)).add(position);
        return new Vec3(point.x, point.y, point.z);
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d point = orientation.transformInverse(new Vector3d(world.x, world.y, world.z).sub(position)).add(rotationPoint);
        return new Vec3(point.x, point.y, point.z);
    }

    public Vec3 transformNormal(Vec3 normal) {
        Vector3d turned = orientation.transform(new Vector3d(normal.x, normal.y, normal.z));
        return new Vec3(turned.x, turned.y, turned.z);
    }
}
