/*
 * Checks that a shield generator's block entity saves and reloads its owner, filter names and
 * access mode, and which filter names it accepts. The first test edits a saved tag and loads it
 * into a freshly created block entity at the same spot; the second calls addPlayerFilterName and
 * removePlayerFilterName directly.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SavingTest {
    private final TestHost host = new TestHost();
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @Test
    void ownerAndNamesComeBackBadOnesAreDroppedAndALegacyModeReachesTheStateOnTheNextTick() {
        ShieldGeneratorBlockEntity saved = host.place(pos, host.owner);
        saved.addPlayerFilterName("alice");
        saved.addPlayerFilterName("Bob");
        CompoundTag tag = saved.saveWithoutMetadata(null);
        // Each appended name should be dropped on load: a case-only duplicate of alice, illegal
        // characters, the owner's name in another case, an empty name, 17 characters, and an exact
        // repeat of Bob.
        for (String bad : List.of("ALICE", "bad name!", "owner", "", "x".repeat(17), "Bob")) {
            // Appending works because the saved tag already holds this list; CompoundTag.getList
            // returns a new, detached list when the key is missing.
            tag.getList("BrabeMexPlayerFilterNames", Tag.TAG_STRING).add(StringTag.valueOf(bad));
        }
        tag.putString("BrabeMexPlayerAccessMode", "WHITELIST");

        // Clearing to air and placing again gives a new block entity, so everything asserted below
        // comes from the tag alone.
        host.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        host.level.setBlock(pos, BrabeMex.SHIELD_GENERATOR.get().defaultBlockState(), 3);
        ShieldGeneratorBlockEntity loaded = (ShieldGeneratorBlockEntity) host.level.getBlockEntity(pos);
        loaded.loadWithComponents(tag, null);

        assertTrue(loaded.isOwner(host.owner));
        assertEquals(List.of("alice", "Bob"), loaded.getPlayerFilterNames());
        // Loading does not apply the saved mode; the test expects it only after the next tick.
        assertSame(PlayerAccessMode.OPEN, loaded.getPlayerAccessMode());
        host.tick(1);
        assertSame(PlayerAccessMode.WHITELIST, loaded.getPlayerAccessMode());
    }

    @Test
    void namesAreTrimmedCheckedForLengthAndLettersAndKeptUniqueSortedAndNotTheOwners() {
        ShieldGeneratorBlockEntity generator = host.place(pos, host.owner);
        for (String name : List.of(" zed ", "A_9", "x".repeat(16))) {
            assertTrue(generator.addPlayerFilterName(name), name);
        }
        // Rejected in turn: empty, blank, too long, a space, a hyphen, a non-ASCII letter, a
        // case-only duplicate of zed, and the owner's name Owner in capitals.
        for (String name : List.of("", "  ", "x".repeat(17), "bad name", "a-b", "é", "ZED", "OWNER")) {
            assertFalse(generator.addPlayerFilterName(name), name);
        }
        assertFalse(generator.addPlayerFilterName(null));
        assertEquals(List.of("A_9", "x".repeat(16), "zed"), generator.getPlayerFilterNames());
        // Removal trims and ignores case, so " a_9" removes "A_9"; a second removal finds nothing,
        // and an invalid name is refused.
        assertTrue(generator.removePlayerFilterName(" a_9"));
        assertFalse(generator.removePlayerFilterName("a_9"));
        assertFalse(generator.removePlayerFilterName("bad name"));
        assertEquals(List.of("x".repeat(16), "zed"), generator.getPlayerFilterNames());
    }
}
