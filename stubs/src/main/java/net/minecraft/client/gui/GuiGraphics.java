// Stand-in for the game's GuiGraphics: no renderer is rebuilt, so it keeps the strings drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final List<String> strings = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_280182_() {
        return width;
    }

    public int m_280206_() {
        return height;
    }

    public List<String> strings() {
        return strings;
    }

    /**
     * A filled rectangle shows no text, so nothing is kept of it.
     */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int colour) {
    }

    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        strings.add(text.getString());
        return x + font.m_92852_(text);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int colour) {
        strings.add(text.getString());
    }
}
