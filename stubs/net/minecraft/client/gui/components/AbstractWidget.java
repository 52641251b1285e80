// Stand-in for Minecraft's AbstractWidget: bounds, a message and whether it is active.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private Component message;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the message as text, unlike Minecraft, which skips hidden widgets and hands
        // drawing to renderWidget.
        graphics.drawString(null, getMessage(), x, y, active ? 0xFFFFFF : 0xA0A0A0, true);
    }
}
