// Stand-in for the game's AbstractWidget: a labelled control on a screen that can be pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93623_ = true;
    private final int x;
    private final int y;
    private final int width;
    private Component message;

    protected AbstractWidget(int x, int y, int width, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.message = message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /**
     * What a click on the widget does; the stand-in game clicks only active widgets.
     */
    public abstract void onPress();

    public void render(GuiGraphics graphics) {
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y, 0xFFFFFFFF);
    }
}
