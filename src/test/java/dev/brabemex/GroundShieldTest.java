/*
 * Drives the generator in a test world through TestHost: placing it, turning it with Create
 * rotation, then ticking the level to watch entities, players and explosions near it. JUnit builds
 * a new instance per test, so each test gets a fresh host from the field. Several tests start from
 * poweredGenerator, which places at POS, turns at 64 RPM and ticks once so the powered state is
 * set. walkIn and spawn set position and motion before adding the entity, and centerOf measures
 * from the middle of its box, which is how the range checks expect distances to be taken.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.kinetics.RotationPropagator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GroundShieldTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * Works out to (0.5, 64.5, 0.5), the point the distance assertions measure from.
     */
    private static final Vec3 CENTER = Vec3.atCenterOf(POS);

    private final TestHost host = new TestHost();

    @Test
    void placingFacesTheShaftAtThePlacerAndTakesDefaultsFromTheConfig() {
        // The placer stands five blocks south; the expected SOUTH facing shows that the shaft
        // points toward the placer and that the default range is 12.
        host.owner.setPos(0.5, 64.0, 5.5);
        host.owner.setYRot(180.0F);
        ShieldGeneratorBlockEntity generator = host.place(POS, host.owner);
        BlockState state = host.level.getBlockState(POS);
        assertEquals(Direction.SOUTH, state.getValue(ShieldGeneratorBlock.FACING));
        assertEquals(12, state.getValue(ShieldGeneratorBlock.RANGE));
        assertFalse(state.getValue(ShieldGeneratorBlock.ALLOW_MOBS));
        assertTrue(generator.isOwner(host.owner));
        assertSame(BrabeMex.SHIELD_GENERATOR_BE.get(), generator.getType());

        // Sneaking flips the choice: the same placer now yields a shaft facing north, away from
        // them.
        host.owner.setShiftKeyDown(true);
        host.place(POS.relative(Direction.EAST), host.owner);
        assertEquals(Direction.NORTH, host.level.getBlockState(POS.relative(Direction.EAST)).getValue(ShieldGeneratorBlock.FACING));

        // Changes the config default before placing with no placer at all; the finally restores it
        // so later tests in the same JVM keep the false default. A placerless block is still
        // expected to face south.
        BrabeMexConfig.DEFAULT_ALLOW_MOBS.set(true);
        try {
            assertTrue(host.place(POS.relative(Direction.WEST), null).allowsMobs());
            assertEquals(Direction.SOUTH, host.level.getBlockState(POS.relative(Direction.WEST)).getValue(ShieldGeneratorBlock.FACING));
        } finally {
            BrabeMexConfig.DEFAULT_ALLOW_MOBS.set(false);
        }
    }

    @Test
    void rotationOnTheShaftFacePowersItAndAppliesStress() {
        ShieldGeneratorBlockEntity generator = host.place(POS, host.owner);
        assertEquals(Direction.NORTH, host.level.getBlockState(POS).getValue(ShieldGeneratorBlock.FACING));
        // From the east neighbor, entering through the west face, propagation is refused, because
        // only the shaft face takes rotation.
        assertFalse(RotationPropagator.propagate(host.level, POS.relative(Direction.EAST), Direction.WEST, 64.0F, host.network));
        assertTrue(host.turn(POS, 64.0F));
        host.tick(1);
        assertTrue(host.level.getBlockState(POS).getValue(ShieldGeneratorBlock.POWERED));
        // At 64 RPM the generator is recorded in the network with a stress of 32.0.
        assertEquals(32.0F, host.network.members.get(generator));

        host.turn(POS, 0.0F);
        host.tick(1);
        assertFalse(host.level.getBlockState(POS).getValue(ShieldGeneratorBlock.POWERED));

        // With it turning again, a range change leaves the speed at 64 because range is not
        // kinetic, while a wrench on the top face turns the facing from north to east and the
        // speed drops to 0.
        host.turn(POS, 64.0F);
        generator.adjustGroundRange(2);
        assertEquals(64.0F, generator.getSpeed());
        BrabeMex.SHIELD_GENERATOR.get().onWrenched(host.level, POS, Direction.UP);
        assertEquals(Direction.EAST, host.level.getBlockState(POS).getValue(ShieldGeneratorBlock.FACING));
        assertEquals(0.0F, generator.getSpeed());

        // A vertical facing set by hand does not last: one tick later it reads north again.
        host.level.setBlock(POS, host.level.getBlockState(POS).setValue(ShieldGeneratorBlock.FACING, Direction.UP), Block.UPDATE_ALL);
        host.tick(1);
        assertEquals(Direction.NORTH, host.level.getBlockState(POS).getValue(ShieldGeneratorBlock.FACING));
    }

    @Test
    void aPoweredShieldBouncesMobsAndProjectilesAndSendsPlayersBack() {
        ShieldGeneratorBlockEntity generator = poweredGenerator();
        Mob mob = walkIn(new Mob(host.level) {
        }, 0.5);
        Projectile arrow = walkIn(new Projectile(host.level) {
        }, 1.0);
        ItemEntity item = walkIn(new ItemEntity(host.level, 0, 0, 0, ItemStack.EMPTY), 0.5);
        host.tick(5);
        // After five ticks the mob is expected to sit exactly 12.36 from CENTER and to move
        // outward at 0.22 or more; the arrow is turned back, while the item, being neither mob nor
        // projectile, keeps its 0.5.
        assertEquals(12.0 + 0.3 + 0.06, centerOf(mob).distanceTo(CENTER), 1.0E-6);
        assertTrue(mob.getDeltaMovement().dot(centerOf(mob).subtract(CENTER).normalize()) >= 0.22);
        assertTrue(arrow.getDeltaMovement().z < 0.0);
        assertEquals(0.5, item.getDeltaMovement().z);

        // Each player first ticks 13.5 to 14.5 blocks out, beyond radius 12, then steps to 5
        // blocks out. Under BLACKLIST_ALL the stranger ends back at -14, where it stood before,
        // while the owner stays at 5.
        ServerPlayer stranger = host.join("Stranger");
        generator.setPlayerAccessMode(PlayerAccessMode.BLACKLIST_ALL);
        stranger.setPos(0.5, 64.0, -14.0);
        host.owner.setPos(0.5, 64.0, 14.0);
        host.tick(1);
        stranger.setPos(0.5, 64.0, -5.0);
        host.owner.setPos(0.5, 64.0, 5.0);
        host.tick(1);
        assertEquals(new Vec3(0.5, 64.0, -14.0), stranger.position());
        assertEquals(new Vec3(0.5, 64.0, 5.0), host.owner.position());

        // Whitelisting the stranger by name leaves it where it was and lets the next step to -5
        // stand.
        generator.setPlayerAccessMode(PlayerAccessMode.WHITELIST);
        generator.addPlayerFilterName("Stranger");
        host.tick(1);
        assertEquals(new Vec3(0.5, 64.0, -14.0), stranger.position());
        stranger.setPos(0.5, 64.0, -5.0);
        host.tick(1);
        assertEquals(-5.0, stranger.position().z);
    }

    @Test
    void allowedOrUnpoweredShieldsLetEntitiesThrough() {
        // Not yet turned, so unpowered: over eight ticks the mob goes from z = -14 to z = -10,
        // across the 12-block boundary, and keeps its 0.5.
        ShieldGeneratorBlockEntity generator = host.place(POS, host.owner);
        Mob unpowered = walkIn(new Mob(host.level) {
        }, 0.5);
        host.tick(8);
        assertEquals(0.5, unpowered.getDeltaMovement().z);

        host.turn(POS, 64.0F);
        // Both allowances start false from the config defaults, so one toggle each lets the
        // powered shield pass the mob and the arrow unchanged.
        generator.toggleMobsAllowed();
        generator.toggleProjectilesAllowed();
        Mob mob = walkIn(new Mob(host.level) {
        }, 0.5);
        Projectile arrow = walkIn(new Projectile(host.level) {
        }, 1.0);
        host.tick(8);
        assertEquals(0.5, mob.getDeltaMovement().z);
        assertEquals(1.0, arrow.getDeltaMovement().z);
    }

    @Test
    void explosionsSpareBlocksWithinRangeOfAPoweredGenerator() {
        poweredGenerator();
        Block stone = new Block(BlockBehaviour.Properties.of());
        // Block z has its center exactly z blocks from CENTER, so 10 to 14; with range 12 the
        // expected survivors are z = 10, 11 and 12, the last lying exactly on the radius.
        for (int z = 10; z <= 14; z++) {
            host.level.setBlock(new BlockPos(0, 64, z), stone.defaultBlockState(), Block.UPDATE_ALL);
        }
        host.level.explode(null, 0.5, 64.5, 12.5, 2.5F);
        for (int z = 10; z <= 14; z++) {
            assertEquals(z <= 12, !host.level.getBlockState(new BlockPos(0, 64, z)).isAir(), "z=" + z);
        }

        // Once unpowered, the same kind of blast, here centered at 11.5, clears the stone at z =
        // 10 that survived before.
        host.turn(POS, 0.0F);
        host.tick(1);
        host.level.explode(null, 0.5, 64.5, 11.5, 2.5F);
        assertTrue(host.level.getBlockState(new BlockPos(0, 64, 10)).isAir());
    }

    @Test
    void sphereEntryCatchesTunnellingButNotPassersOrStartersInside() {
        poweredGenerator();
        // Four mobs and one tick: one starts inside at -5, one moves sideways 14 blocks out and
        // never enters, one at -14 moves 28 in a single tick and so would pass right through the
        // sphere, and one just outside edges in slowly.
        Mob inside = spawn(new Mob(host.level) {
        }, -5.0, new Vec3(0.0, 0.0, 0.5));
        Mob passing = spawn(new Mob(host.level) {
        }, -13.5, new Vec3(0.5, 0.0, 0.0));
        Mob tunnelling = spawn(new Mob(host.level) {
        }, -14.0, new Vec3(0.0, 0.0, 28.0));
        Mob slow = spawn(new Mob(host.level) {
        }, -11.85, new Vec3(0.3, 0.0, 0.1));
        host.tick(1);
        assertEquals(new Vec3(0.0, 0.0, 0.5), inside.getDeltaMovement());
        assertEquals(new Vec3(0.5, 0.0, 0.0), passing.getDeltaMovement());
        // The tunneller is caught on entry: it ends beyond 12.3 on the near side, and its outward
        // speed along the normal is its inward 28 scaled by 1.08. The slow mob gets exactly 0.22
        // outward.
        assertTrue(centerOf(tunnelling).z < CENTER.z - 12.3);
        Vec3 normal = centerOf(tunnelling).subtract(CENTER).normalize();
        assertEquals(-28.0 * normal.z * 1.08, tunnelling.getDeltaMovement().dot(normal), 1.0E-9);
        assertEquals(0.22, slow.getDeltaMovement().dot(centerOf(slow).subtract(CENTER).normalize()), 1.0E-9);
    }

    @Test
    void rangeIsClampedAndOnlyFacingOrBlockChangesAreKinetic() {
        ShieldGeneratorBlockEntity generator = host.place(POS, host.owner);
        // Steps of 100 either way stop at MAX_RANGE and MIN_RANGE, which GuiTest shows as 64 and
        // 4.
        generator.adjustGroundRange(100);
        assertEquals(ShieldGeneratorBlock.MAX_RANGE, generator.getGroundRange());
        generator.adjustGroundRange(-100);
        assertEquals(ShieldGeneratorBlock.MIN_RANGE, generator.getGroundRange());

        ShieldGeneratorBlock block = BrabeMex.SHIELD_GENERATOR.get();
        BlockState state = block.defaultBlockState();
        // Range and power changes count as the same kinetic state, while a new facing or a
        // different block does not; this is why the wrench above drops the speed and
        // adjustGroundRange does not.
        assertTrue(block.areStatesKineticallyEquivalent(state, state.setValue(ShieldGeneratorBlock.RANGE, 20).setValue(ShieldGeneratorBlock.POWERED, true)));
        assertFalse(block.areStatesKineticallyEquivalent(state, state.setValue(ShieldGeneratorBlock.FACING, Direction.EAST)));
        assertFalse(block.areStatesKineticallyEquivalent(state, BrabeMex.SHIELD_SHAFT_VISUAL.get().defaultBlockState()));
    }

    private ShieldGeneratorBlockEntity poweredGenerator() {
        ShieldGeneratorBlockEntity generator = host.place(POS, host.owner);
        host.turn(POS, 64.0F);
        host.tick(1);
        return generator;
    }

    /**
     * Starts at z = -14, 14.5 blocks north of CENTER and outside the default radius, moving
     * straight south at the given speed.
     */
    private <T extends Entity> T walkIn(T entity, double speed) {
        return spawn(entity, -14.0, new Vec3(0.0, 0.0, speed));
    }

    private <T extends Entity> T spawn(T entity, double z, Vec3 motion) {
        entity.setPos(0.5, 64.0, z);
        entity.setDeltaMovement(motion);
        host.level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Middle of the entity's box rather than its feet, so entities of different heights compare to
     * CENTER alike.
     */
    private static Vec3 centerOf(Entity entity) {
        return entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
    }
}
