// Stand-in for Minecraft's RenderStateShard: named render states; nothing is set up on a GPU here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final RenderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = shard("rendertype_entity_translucent_shader");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = shard("translucent_transparency");
    protected static final RenderStateShard LEQUAL_DEPTH_TEST = shard("lequal_depth_test");
    protected static final RenderStateShard NO_CULL = shard("no_cull");
    protected static final RenderStateShard COLOR_WRITE = shard("color_write");
    protected static final RenderStateShard LIGHTMAP = shard("lightmap");
    protected static final RenderStateShard OVERLAY = shard("overlay");

    protected final String name;

    protected RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        // Drops setupState and clearState, which Minecraft keeps and runs when the state is set up
        // and cleared.
        this.name = name;
    }

    private static RenderStateShard shard(String name) {
        return new RenderStateShard(name, null, null) {
        };
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Ignores blur and mipmap, which Minecraft applies when it binds the texture.
            super("texture " + texture, null, null);
        }
    }
}
