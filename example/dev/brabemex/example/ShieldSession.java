// The start: plays the host's part. It loads BrabeMex as a client would, then plays one short single-player session.
package dev.brabemex.example;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;

import dev.brabemex.BrabeMex;
import dev.brabemex.BrabeMexClient;
import dev.brabemex.ShieldGeneratorBlock;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class ShieldSession {
    private ShieldSession() {
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        // Loads the common and the client mod class for the client side, as a client launch does;
        // it has to come first, since the holders read below are bound only by such a load.
        ModLoader.load(Dist.CLIENT, BrabeMex.class, BrabeMexClient.class);

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Builder"));
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().joinSingleplayer(server, player);

        // The player stands south of the spot, looking north, and places the generator from its item.
        BlockPos pos = new BlockPos(0, 64, 0);
        // Three blocks south of the spot's center; the placement test shows that a placer there
        // gets the shaft facing south, toward them.
        player.setPos(0.5, 64.0, 3.5);
        player.setYRot(180.0F);
        ItemStack stack = new ItemStack(BrabeMex.SHIELD_GENERATOR_ITEM.get());
        // The hit is on the top face of pos itself, and print reads generator properties, which
        // throws if some other block ended up there.
        BrabeMex.SHIELD_GENERATOR_ITEM.get().place(new BlockPlaceContext(level, player, stack,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        print("Placed", level.getBlockState(pos));

        // A rotation source on the shaft side turns it.
        Direction shaft = level.getBlockState(pos).getValue(ShieldGeneratorBlock.FACING);
        // Rotation starts in the neighbor on the shaft side and enters through the face opposite
        // the shaft; any other face refuses it and returns false.
        boolean turned = RotationPropagator.propagate(level, pos.relative(shaft), shaft.getOpposite(), 64.0F, new KineticNetwork());
        // A tick lets the powered state follow the new speed before it is printed.
        level.tick();
        print("Turned at 64 RPM (" + (turned ? "shaft took it" : "no shaft there") + ")", level.getBlockState(pos));

        // A mob walks at the shield from the north.
        Mob zombie = new Mob(level) {
        };
        // At 0.5 blocks per tick from z = -20, thirty unhindered ticks would carry the mob 15
        // blocks to z = -5, well inside the 12-block default radius.
        zombie.setPos(0.5, 64.0, -20.0);
        zombie.setDeltaMovement(new Vec3(0.0, 0.0, 0.5));
        level.addFreshEntity(zombie);
        for (int tick = 0; tick < 30; tick++) {
            level.tick();
        }
        // Measured from the middle of the mob's box, like the tests' centerOf, so it compares
        // directly with the shield radius.
        System.out.printf("Mob after 30 ticks: at %.2f blocks from the generator, moving %s%n",
                zombie.position().add(0.0, zombie.getBbHeight() * 0.5, 0.0).distanceTo(Vec3.atCenterOf(pos)),
                zombie.getDeltaMovement());
    }

    private static void print(String what, BlockState state) {
        System.out.printf("%s: facing=%s range=%d powered=%s mobs=%s projectiles=%s%n", what,
                state.getValue(ShieldGeneratorBlock.FACING), state.getValue(ShieldGeneratorBlock.RANGE),
                state.getValue(ShieldGeneratorBlock.POWERED), state.getValue(ShieldGeneratorBlock.ALLOW_MOBS),
                state.getValue(ShieldGeneratorBlock.ALLOW_PROJECTILES));
    }
}
