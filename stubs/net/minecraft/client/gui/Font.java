// Stand-in for Minecraft's Font: text is recorded, not drawn, so it has no glyphs.
package net.minecraft.client.gui;

public final class Font {
}
