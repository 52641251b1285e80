// Stand-in for Minecraft's Player: a profile, an inventory and the menu it has open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    /**
     * Null until a menu opens, whereas Minecraft starts it at the player's own inventory menu.
     */
    @Nullable
    public AbstractContainerMenu containerMenu;

    public Player(Level level, GameProfile gameProfile) {
        super(level, 0.6F, 1.8F);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public UUID getUUID() {
        return gameProfile.getId();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isSpectator() {
        return false;
    }
}
