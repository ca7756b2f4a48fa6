// Stand-in for the game's RandomSource: the random source that a sound instance is given.
package net.minecraft.util;

public final class RandomSource {
    private RandomSource() {
    }

    public static RandomSource m_216327_() {
        return new RandomSource();
    }
}
