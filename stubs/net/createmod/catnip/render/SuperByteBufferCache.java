// Stand-in for Catnip's SuperByteBufferCache: only its compartment key type.
package net.createmod.catnip.render;

public final class SuperByteBufferCache {
    private SuperByteBufferCache() {
    }

    public static final class Compartment<T> {
    }
}
