// Stand-in for the game's chat Component: literal text with one colour.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;
    private final ChatFormatting colour;

    private Component(String text, ChatFormatting colour) {
        this.text = text;
        this.colour = colour;
    }

    public static Component m_237113_(String text) {
        return new Component(text, null);
    }

    public Component m_130940_(ChatFormatting colour) {
        return new Component(text, colour);
    }

    public String getString() {
        return text;
    }

    /**
     * The text as the stand-in game prints it: "(green) text", or the bare text with no colour.
     */
    @Override
    public String toString() {
        return colour == null ? text : "(" + colour.name().toLowerCase(Locale.ROOT) + ") " + text;
    }
}
