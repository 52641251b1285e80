/*
 * Answers whether a block cell is inside a shield hull and which collision boxes that cell holds.
 * A cell outside the stored bounding box is never inside. A solid cell inside the box is always
 * inside. Any other cell counts as inside when at least two of its three axis-aligned lines have a
 * stored span that covers it. Every collection is copied to an unmodifiable form when the record
 * is built.
 */
package dev.brabemex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

record ShieldHullIndex(
        int minX,
        int minY,
        int minZ,
        int maxX,
        int maxY,
        int maxZ,
        Set<Long> solidBlocks,
        Map<Long, Long> xSpans,
        Map<Long, Long> ySpans,
        Map<Long, Long> zSpans,
        Map<Long, List<AABB>> collisionBoxesByCell
) {
    ShieldHullIndex {
        solidBlocks = Set.copyOf(solidBlocks);
        xSpans = Map.copyOf(xSpans);
        ySpans = Map.copyOf(ySpans);
        zSpans = Map.copyOf(zSpans);

        // Copy the box lists as well so the index cannot be changed after construction.
        Map<Long, List<AABB>> immutableBoxes = new HashMap<>();
        collisionBoxesByCell.forEach((key, boxes) -> immutableBoxes.put(key, List.copyOf(boxes)));
        collisionBoxesByCell = Map.copyOf(immutableBoxes);
    }

    boolean containsCell(int x, int y, int z) {
        // The bounding box is checked first, so any cell outside it is rejected without a map
        // lookup.
        if (x < minX || x > maxX || y < minY || y > maxY || z < minZ || z > maxZ) {
            return false;
        }
        if (solidBlocks.contains(BlockPos.asLong(x, y, z))) {
            return true;
        }

        // A non-solid cell is inside when it lies within the hull's span on at least two axes.
        int enclosedAxes = 0;
        // Each span map is keyed by the cell's other two coordinates. For example, a cell whose X
        // span and Z span both cover it but which has no Y span reaches 2 and counts as inside.
        Long xSpan = xSpans.get(pairKey(y, z));
        if (xSpan != null && insideSpan(x, xSpan)) {
            enclosedAxes++;
        }
        Long ySpan = ySpans.get(pairKey(x, z));
        if (ySpan != null && insideSpan(y, ySpan)) {
            enclosedAxes++;
        }
        Long zSpan = zSpans.get(pairKey(x, y));
        if (zSpan != null && insideSpan(z, zSpan)) {
            enclosedAxes++;
        }
        return enclosedAxes >= 2;
    }

    List<AABB> collisionBoxes(int x, int y, int z) {
        return collisionBoxesByCell.getOrDefault(BlockPos.asLong(x, y, z), List.of());
    }

    static long pairKey(int first, int second) {
        // The first value fills the upper 32 bits and the masked second value fills the lower 32.
        // Because the shifted value has zero low bits, the XOR acts as an OR here.
        return ((long) first << 32) ^ (second & 0xffffffffL);
    }

    static long packSpan(int min, int max) {
        // Stores min in the upper half and max in the lower half. For example, packSpan(-3, 5)
        // gives spanMin -3, because the arithmetic shift keeps the sign, and spanMax 5, because
        // the cast keeps the low 32 bits.
        return ((long) min << 32) | (max & 0xffffffffL);
    }

    static int spanMin(long packed) {
        return (int) (packed >> 32);
    }

    static int spanMax(long packed) {
        return (int) packed;
    }

    private static boolean insideSpan(int value, long packed) {
        return value >= spanMin(packed) && value <= spanMax(packed);
    }
}
