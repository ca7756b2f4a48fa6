/*
 * Pairs a player with their recorded track and serialises both, player first, through each
 * record's own codec.
 */
package org.valnevel.major_note.music;

import net.minecraft.network.FriendlyByteBuf;

public record PlayingMusicEntry(PlayerChoice player, MusicTrack track) {
    public void encode(FriendlyByteBuf buf) {
        player.encode(buf);
        track.encode(buf);
    }

    public static PlayingMusicEntry decode(FriendlyByteBuf buf) {
        return new PlayingMusicEntry(PlayerChoice.decode(buf), MusicTrack.decode(buf));
    }
}
