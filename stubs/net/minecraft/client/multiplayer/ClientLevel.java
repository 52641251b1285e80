// Stand-in for Minecraft's ClientLevel: the local client's copy of a world.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
