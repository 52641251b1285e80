/*
 * Exercises the shield generator against Sable sub-levels. It covers a ground shield pushing
 * overlapping ships, and a generator on a turning ship bouncing mobs and projectiles and keeping
 * out strangers. It also covers explosions near a powered ship, the hull scan's cell cap and
 * cache, and shots leaving and returning. Each ship is a plot placed in the world by a logical
 * pose: world and local convert through that pose, and spawn gives entities a velocity along plot
 * x. ship() must run before world, local or spawn, because they read the ship field.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class ShipShieldTest {
    private final TestHost host = new TestHost();
    private final BlockPos gen = new BlockPos(1001, 65, 1001);
    private ServerSubLevel ship;

    /** A sub-level with a 3x3x3 plot from (plot, 64, plot), its bottom middle shown at (x, y, z). */
    private ServerSubLevel sub(int plot, double x, double y, double z, Quaterniond turn) {
        return SubLevelContainer.getContainer(host.level).add(new ServerSubLevel(host.level, new BoundingBox3ic(plot, 64, plot,
                plot + 2, 66, plot + 2), new Pose3d(new Vector3d(x, y, z), turn, new Vector3d(plot + 1.5, 64, plot + 1.5))));
    }

    private Vector3d velocity(ServerSubLevel subLevel) {
        return RigidBodyHandle.of(subLevel).getLinearVelocity(new Vector3d());
    }

    /** A 3x3 deck in plot 1000..1002 at y 64, the turning generator above its middle; shown at (0.5, 70, 0.5), turned a quarter. */
    private ShieldGeneratorBlockEntity ship() {
        // i % 3 and i / 3 walk x and z over 1000..1002; for example, i = 5 gives (1002, 64, 1001).
        for (int i = 0; i < 9; i++) {
            host.level.setBlock(new BlockPos(1000 + i % 3, 64, 1000 + i / 3), new Block(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        }
        // A quarter turn about y maps a plot offset (dx, dz) from (1001.5, 1001.5) to world (0.5 +
        // dz, 0.5 - dx), so plot +x points along world -z.
        ship = sub(1000, 0.5, 70, 0.5, new Quaterniond().rotateY(Math.PI / 2));
        ShieldGeneratorBlockEntity generator = host.place(gen, host.owner);
        host.turn(gen, 32);
        return generator;
    }

    private Vec3 world(double x, double y, double z) {
        return ship.logicalPose().transformPosition(new Vec3(x, y, z));
    }

    private Vec3 local(Vec3 world) {
        return ship.logicalPose().transformPositionInverse(world);
    }

    /** Puts the entity's feet at a plot point, moving along the plot's x axis. */
    private <T extends Entity> T spawn(T entity, double x, double y, double z, double speed) {
        Vec3 feet = world(x, y, z);
        entity.setPos(feet.x, feet.y, feet.z);
        // The velocity is the world gap between two plot points speed apart on x, so it turns with
        // the ship; speed 1 here is one block toward world -z.
        entity.setDeltaMovement(world(x + speed, y, z).subtract(feet));
        host.level.addFreshEntity(entity);
        return entity;
    }

    private double localVx(Entity entity) {
        // Maps both ends of one tick's movement into plot space; the x difference is the velocity
        // along plot x, since the pose only turns and moves.
        return local(entity.position().add(entity.getDeltaMovement())).x - local(entity.position()).x;
    }

    @Test
    void groundShieldPushesOverlappingShipsOutwardByDepth() {
        host.place(new BlockPos(0, 64, 0), host.owner);
        host.turn(new BlockPos(0, 64, 0), 32);
        // 3x3x3 boxes 1.5 and 8.5 blocks deep in the 12-block sphere, one clear of it, one 0.5 deep but leaving fast.
        ServerSubLevel shallow = sub(2000, 12.5, 63, 0.5, new Quaterniond());
        ServerSubLevel deep = sub(2000, 0.5, 63, -4.5, new Quaterniond());
        ServerSubLevel outside = sub(2000, 21.5, 63, 1.5, new Quaterniond());
        ServerSubLevel leaving = sub(2000, -12.5, 63, 0.5, new Quaterniond());
        RigidBodyHandle.of(leaving).addLinearAndAngularVelocity(new Vector3d(-0.5, 0, 0), new Vector3d());

        host.tick(1);

        // The push is 0.16 plus 0.04 per block of depth: 1.5 deep gives 0.22, along +x, away from
        // the generator.
        assertEquals(0.0, velocity(shallow).sub(0.16 + 1.5 * 0.04, 0, 0).length(), 1e-9);
        // 8.5 deep gives 0.16 + 0.34 = 0.5, along -z, again away from the generator.
        assertEquals(0.0, velocity(deep).add(0, 0, 0.16 + 8.5 * 0.04).length(), 1e-9);
        assertEquals(new Vector3d(), velocity(outside));
        // A push at 0.5 deep would be 0.18, below the 0.5 it already has outward, and the test
        // expects its velocity unchanged.
        assertEquals(new Vector3d(-0.5, 0, 0), velocity(leaving));
        assertEquals(new Vector3d(21.5, 63, 1.5), outside.logicalPose().position());
    }

    @Test
    void mountedShieldBouncesEntitiesMovesStrangersPushesShipsAndLocksRange() {
        ShieldGeneratorBlockEntity generator = ship();
        // The owner opens the generator's menu by using the block; the clicks below go through the
        // client's game mode on that open menu.
        host.level.getBlockState(gen).useWithoutItem(host.level, host.owner, new BlockHitResult(Vec3.atCenterOf(gen), Direction.UP, gen, false));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gameMode.handleInventoryButtonClick(host.owner.containerMenu.containerId, ShieldGeneratorMenu.BUTTON_RANGE_UP);
        minecraft.gameMode.handleInventoryButtonClick(host.owner.containerMenu.containerId, ShieldGeneratorMenu.BUTTON_SET_PLAYER_MODE_BASE
                + PlayerAccessMode.BLACKLIST_ALL.id());
        // Starts 4 blocks off the deck's x = 1000 edge, heading in at 1 block a tick.
        Mob mob = spawn(new Mob(host.level) { }, 996, 64, 1001.5, 1);
        // At 2 blocks a tick for 10 ticks, an unhindered arrow ends at 990 + 20 = 1010 in plot x,
        // as asserted below.
        Projectile arrow = spawn(new Projectile(host.level) { }, 990, 64.5, 1001.5, 2);
        arrow.setOwner(spawn(new Mob(host.level) { }, 1001.5, 66, 1001.5, 0));
        arrow.tickCount = 10; // shot long ago: only its owner on deck lets it through
        ServerPlayer stranger = host.join("Stranger");
        Vec3 outside = world(996, 64, 1003.5);
        stranger.setPos(outside.x, outside.y, outside.z);
        Vec3 beside = world(1005, 64, 1001.5);
        // A second ship whose bottom middle shows where this ship's plot point (1005, 64, 1001.5)
        // is.
        ServerSubLevel other = sub(2000, beside.x, beside.y, beside.z, new Quaterniond());

        host.tick(1);
        Vector3d push = velocity(other);
        Vec3 inside = world(1001.5, 66, 1001.5);
        // Set inside the shield; under BLACKLIST_ALL the test expects the stranger to be back at
        // the outside point after the next ticks.
        stranger.setPos(inside.x, inside.y, inside.z);
        host.tick(9);

        assertTrue(generator.isMounted() && ((ShieldGeneratorMenu) minecraft.player.containerMenu).isMounted());
        assertEquals(12, host.level.getBlockState(gen).getValue(ShieldGeneratorBlock.RANGE));
        // The mob must end outside x 998.7 and be moving back along plot -x faster than 1 block a
        // tick.
        assertTrue(local(mob.position()).x < 1000 - 1.3 && localVx(mob) < -1.0, "stopped and bounced out");
        assertEquals(1010.0, local(arrow.position()).x, 1e-9);
        assertEquals(outside, stranger.position());
        // The other ship must be pushed by at least 0.16, in a direction that takes it further
        // along this ship's plot +x.
        assertTrue(push.length() >= 0.16 && local(new Vec3(push.x, push.y, push.z).add(beside)).x > 1005);
    }

    @Test
    void explosionsSpareWhatLiesInsideTheInflatedHullOfAPoweredShip() {
        ship();
        BlockPos beside = new BlockPos(0, 70, -2);
        BlockPos clear = new BlockPos(0, 70, -5);
        BlockPos offPlot = new BlockPos(1003, 64, 1001);
        for (BlockPos pos : new BlockPos[] {beside, clear, offPlot}) {
            host.level.setBlock(pos, new Block(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        }
        host.tick(1);
        // beside's centre falls at plot (1003.5, 64.5, 1001.5): one cell past the deck's +x edge,
        // and the very cell offPlot occupies.
        assertEquals(new Vec3(1003.5, 64.5, 1001.5).subtract(local(Vec3.atCenterOf(beside))).length(), 0.0, 1e-9);

        host.level.explode(null, 1002.5, 64.5, 1001.5, 2.5F);
        host.level.explode(null, 0.5, 70.5, -3.0, 2.5F);
        assertTrue(!host.level.getBlockState(new BlockPos(1002, 64, 1001)).isAir() && !host.level.getBlockState(gen).isAir());
        assertTrue(!host.level.getBlockState(beside).isAir());
        // Only the inflated hull is spared: clear lies five cells off the deck, and offPlot is
        // outside the plot box even though beside maps onto its cell.
        assertTrue(host.level.getBlockState(clear).isAir() && host.level.getBlockState(offPlot).isAir());
        // A block on another ship, shown where beside is, counts where it is shown.
        sub(2000, 0.5, 70, -1.5, new Quaterniond());
        BlockPos aboard = new BlockPos(2001, 64, 2001);
        host.level.setBlock(aboard, new Block(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        host.level.explode(null, 2001.5, 64.5, 2001.5, 2.5F);
        assertTrue(!host.level.getBlockState(aboard).isAir());

        // With the speed at 0 and no tick in between, the next blasts destroy both the deck block
        // and beside.
        host.turn(gen, 0);
        host.level.explode(null, 1002.5, 64.5, 1001.5, 2.5F);
        host.level.explode(null, 0.5, 70.5, -3.0, 2.5F);
        assertTrue(host.level.getBlockState(new BlockPos(1002, 64, 1001)).isAir() && host.level.getBlockState(beside).isAir());
    }

    @Test
    void hullIsScannedUpToTheCapAndCachedForFortyTicks() {
        ShieldGeneratorBlockEntity generator = ship();
        Mob mob = spawn(new Mob(host.level) { }, 996, 64, 1001.5, 1);
        // The deck and generator lie past the first 262,144 cells of this plot: no solid block is scanned.
        ship.getPlot().setBoundingBox(new BoundingBox3ic(960, 0, 960, 1023, 66, 1023));
        host.tick(8);
        // With nothing scanned, the mob is unhindered: 996 + 8 ticks at 1 = 1004.
        assertEquals(1004.0, local(mob.position()).x, 1e-9);

        ship.getPlot().setBoundingBox(new BoundingBox3ic(1000, 64, 1000, 1002, 66, 1002));
        host.tick(1);
        host.level.setBlock(new BlockPos(1000, 65, 1000), new Block(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        // Ten boxes, as many as the nine deck blocks plus the generator: the block set 39 ticks
        // earlier is not yet in the cached hull, and one tick more brings it in.
        host.tick(39);
        assertEquals(10, generator.getCachedHullBoxes().size());
        host.tick(1);
        assertEquals(11, generator.getCachedHullBoxes().size());
    }

    @Test
    void projectileFromInsideIsRememberedUntilClearThenBlockedOnItsWayBack() {
        ship();
        Projectile shot = spawn(new Projectile(host.level) { }, 1001.5, 66, 1001.5, 1);
        host.tick(6);
        assertEquals(1007.5, local(shot.position()).x, 1e-9);

        shot.setDeltaMovement(shot.getDeltaMovement().scale(-1));
        // Reversed, it would reach 1003.5 in four ticks if let through; the test expects it
        // stopped beyond 1004.25 and sent back along +x.
        host.tick(4);
        assertTrue(local(shot.position()).x > 1003 + 1.25 && localVx(shot) > 1.0);
    }
}
