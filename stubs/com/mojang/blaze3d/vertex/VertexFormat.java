// Stand-in for Mojang blaze3d's VertexFormat: a name, and the primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        QUADS,
        TRIANGLES,
        LINES
    }
}
