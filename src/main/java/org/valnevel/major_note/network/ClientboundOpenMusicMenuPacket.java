/*
 * Tells the client to open the music menu, carrying the tracks on offer and the players that can
 * be picked as listeners. Encoding writes two count-prefixed lists back to back, tracks first.
 * Decoding reads them in that same order, and then handle passes both lists to
 * ClientMajorNote.openMusicMenu on the main thread.
 */
package org.valnevel.major_note.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.client.ClientMajorNote;
import org.valnevel.major_note.music.MusicTrack;
import org.valnevel.major_note.music.PlayerChoice;

public record ClientboundOpenMusicMenuPacket(List<MusicTrack> tracks, List<PlayerChoice> players) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(tracks.size());
        tracks.forEach(track -> track.encode(buf));
        buf.m_130130_(players.size());
        players.forEach(player -> player.encode(buf));
    }

    public static ClientboundOpenMusicMenuPacket decode(FriendlyByteBuf buf) {
        List<MusicTrack> tracks = new ArrayList<>();
        int trackCount = buf.m_130242_();
        for (int i = 0; i < trackCount; i++) {
            tracks.add(MusicTrack.decode(buf));
        }
        List<PlayerChoice> players = new ArrayList<>();
        // The player count is read only after every track has been consumed. With 2 tracks and 1
        // player, the buffer holds 2, then two tracks, then 1, then one player.
        int playerCount = buf.m_130242_();
        for (int i = 0; i < playerCount; i++) {
            players.add(PlayerChoice.decode(buf));
        }
        return new ClientboundOpenMusicMenuPacket(tracks, players);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> ClientMajorNote.openMusicMenu(tracks, players));
        context.get().setPacketHandled(true);
    }
}
