// Stand-in for the game's ChatFormatting: the chat colours that the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY, GREEN, YELLOW, RED
}
