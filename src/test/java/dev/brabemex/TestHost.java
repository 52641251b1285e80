package dev.brabemex;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * A fresh integrated game for each test: the mod loaded once per JVM as the client loads it, a
 * server level, and an owner who is the local client's player.
 */
final class TestHost {
    /**
     * Static so the mod loads once per JVM. It is set only after a load succeeds, so the next host
     * retries a failed load.
     */
    private static boolean loaded;

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();
    final KineticNetwork network = new KineticNetwork();
    final ServerPlayer owner;

    TestHost() {
        loadMod();
        owner = join("Owner");
        // After joining on the server, the owner also becomes the client's player.
        Minecraft.getInstance().joinSingleplayer(server, owner);
    }

    /**
     * Synchronized so tests running in parallel cannot load the mod twice.
     */
    static synchronized void loadMod() {
        if (!loaded) {
            try {
                ModLoader.load(Dist.CLIENT, BrabeMex.class, BrabeMexClient.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            loaded = true;
        }
    }

    ServerPlayer join(String name) {
        // A random id each time, so two joins with one name are still different players.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Places the generator from its item, as the player's click on the spot would. */
    ShieldGeneratorBlockEntity place(BlockPos pos, Player placer) {
        BrabeMex.SHIELD_GENERATOR_ITEM.get().place(new BlockPlaceContext(level, placer,
                new ItemStack(BrabeMex.SHIELD_GENERATOR_ITEM.get()), new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        return (ShieldGeneratorBlockEntity) level.getBlockEntity(pos);
    }

    /** A rotation source next to the generator's shaft face turns it. */
    boolean turn(BlockPos pos, float speed) {
        Direction shaft = level.getBlockState(pos).getValue(ShieldGeneratorBlock.FACING);
        // The source sits one step out through the shaft face and turns back toward the generator.
        // This gives false when that face takes no shaft.
        return RotationPropagator.propagate(level, pos.relative(shaft), shaft.getOpposite(), speed, network);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Only the level ticks; the server itself does not.
            level.tick();
        }
    }
}
