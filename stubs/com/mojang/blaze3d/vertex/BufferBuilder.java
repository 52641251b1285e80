// Stand-in for Mojang blaze3d's BufferBuilder: records vertex positions and normals instead of filling a GPU buffer.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public final class BufferBuilder implements VertexConsumer {
    public final List<Vector3f> positions = new ArrayList<>();
    public final List<Vector3f> normals = new ArrayList<>();

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        positions.add(new Vector3f(x, y, z));
        return this;
    }

    /**
     * Colour is dropped here, as are UV, overlay and light below; blaze3d's BufferBuilder writes
     * each into the vertex.
     */
    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        normals.add(new Vector3f(x, y, z));
        return this;
    }
}
