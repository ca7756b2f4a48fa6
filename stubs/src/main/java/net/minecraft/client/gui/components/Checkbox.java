// Stand-in for the game's Checkbox: a labelled tick that a press toggles.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Checkbox extends AbstractWidget {
    private boolean selected;

    public Checkbox(int x, int y, int width, int height, Component message, boolean selected) {
        super(message);
        this.selected = selected;
    }

    public boolean m_93840_() {
        return selected;
    }

    @Override
    public void onPress() {
        selected = !selected;
    }
}
