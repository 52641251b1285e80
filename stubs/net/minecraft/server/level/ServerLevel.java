// Stand-in for Minecraft's ServerLevel: the server world that ticks entities, block entities and Sable's sub-levels, and explodes.
package net.minecraft.server.level;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.jetbrains.annotations.Nullable;

public final class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    /** One game tick: entities move, block entity tickers run, open menus send their changes, time advances, sub-levels tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        entities.removeIf(entity -> !entity.isAlive());
        for (Entity entity : List.copyOf(entities)) {
            if (!(entity instanceof Player)) {
                entity.tick();
            }
        }
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved() && blockEntity.getBlockState().getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, blockEntity.getBlockState(), (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
                }
            }
        }
        for (ServerPlayer player : players()) {
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
        gameTime++;
        SubLevelContainer.getContainer(this).tick();
    }

    /** Lists the non-air blocks whose centres lie in the radius, lets listeners drop some, and clears the rest. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        // Unlike Minecraft, there are no rays, blast resistance, randomness, entity damage or
        // drops: each non-air block whose centre lies within the radius is listed, and after the
        // Detonate event each listed block is set straight to air.
        Explosion explosion = new Explosion(new Vec3(x, y, z));
        int reach = (int) Math.ceil(radius);
        BlockPos origin = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (!getBlockState(pos).isAir() && Vec3.atCenterOf(pos).distanceTo(explosion.center()) <= radius) {
                        explosion.getToBlow().add(pos);
                    }
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion));
        for (BlockPos pos : explosion.getToBlow()) {
            setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        return explosion;
    }
}
