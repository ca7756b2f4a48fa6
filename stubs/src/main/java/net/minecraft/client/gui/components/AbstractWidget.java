// Stand-in for the game's AbstractWidget: a labelled control on a screen that can be pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93623_ = true;
    private Component message;

    /**
     * No renderer is rebuilt, so a widget keeps its label and not its place on the screen.
     */
    protected AbstractWidget(Component message) {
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
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, message, 0, 0, 0xFFFFFFFF);
    }
}
