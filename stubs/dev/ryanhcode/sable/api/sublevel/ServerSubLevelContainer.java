// Stand-in for Sable's ServerSubLevelContainer: the server's sub-levels, ticked with their level.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

public final class ServerSubLevelContainer extends SubLevelContainer {
    public List<ServerSubLevel> getAllSubLevels() {
        return getSubLevels().stream().map(ServerSubLevel.class::cast).toList();
    }

    public void tick() {
        getAllSubLevels().forEach(ServerSubLevel::tick);
    }
}
