// Stand-in for Sable's RigidBodyHandle: reads and changes a sub-level's velocities.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return new RigidBodyHandle(subLevel);
    }

    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(subLevel.linearVelocity());
    }

    /** The bodies here do not spin, so only the linear part is kept. */
    public void addLinearAndAngularVelocity(Vector3dc linear, Vector3dc angular) {
        subLevel.linearVelocity().add(linear);
    }
}
