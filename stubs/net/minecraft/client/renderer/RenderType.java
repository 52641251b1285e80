// Stand-in for Minecraft's RenderType: only its name tells render types apart here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Render types here carry only a name: unlike Minecraft, create drops the vertex format, mode,
 * buffer size, both flags and the composite state, and createCompositeState ignores its outline
 * flag.
 */
public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = new RenderType("solid");

    private RenderType(String name) {
        super(name, null, null);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name);
    }

    public record CompositeState(List<RenderStateShard> shards) {
        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }
    }

    public static final class CompositeStateBuilder {
        private final List<RenderStateShard> shards = new ArrayList<>();

        private CompositeStateBuilder add(RenderStateShard shard) {
            shards.add(shard);
            return this;
        }

        public CompositeStateBuilder setShaderState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeStateBuilder setTextureState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeStateBuilder setTransparencyState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeStateBuilder setDepthTestState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeStateBuilder setCullState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeStateBuilder setWriteMaskState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeStateBuilder setLightmapState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeStateBuilder setOverlayState(RenderStateShard shard) {
            return add(shard);
        }

        public CompositeState createCompositeState(boolean outline) {
            return new CompositeState(List.copyOf(shards));
        }
    }
}
