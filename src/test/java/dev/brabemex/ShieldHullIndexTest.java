/*
 * Checks ShieldHullIndex's span packing and pair keys with negative values, and that containsCell
 * reports solid cells and cells where spans on two axes cross.
 */
package dev.brabemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class ShieldHullIndexTest {
    @Test
    void solidCellsAndCellsEnclosedOnTwoAxesAreInsideWithNegativeSpans() {
        long span = ShieldHullIndex.packSpan(-3, -1);
        assertEquals(-3, ShieldHullIndex.spanMin(span));
        assertEquals(-1, ShieldHullIndex.spanMax(span));
        // Worked: the first value fills the high 32 bits, and -1 fills the low 32 bits as
        // 0xFFFFFFFF without sign-extending into the high half.
        assertEquals(0x1FFFFFFFFL, ShieldHullIndex.pairKey(1, -1));

        // Spans along x and z cross at (-2, -2, -2); y has none.
        ShieldHullIndex index = new ShieldHullIndex(-3, -3, -3, -1, -1, -1, Set.of(BlockPos.asLong(-1, -3, -3)),
                Map.of(ShieldHullIndex.pairKey(-2, -2), span), Map.of(), Map.of(ShieldHullIndex.pairKey(-2, -2), span), Map.of());
        assertTrue(index.containsCell(-1, -3, -3));
        assertTrue(index.containsCell(-2, -2, -2));
        // Neither solid nor at the crossing, so outside.
        assertFalse(index.containsCell(-3, -2, -2));
    }
}
