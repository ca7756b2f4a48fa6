/*
 * Sends the client a list of tracks, written as a count followed by each track's own encoding. The
 * decoded list goes to ClientMajorNote.receiveMusicManifest on the main thread.
 */
package org.valnevel.major_note.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.client.ClientMajorNote;
import org.valnevel.major_note.music.MusicTrack;

public record ClientboundMusicManifestPacket(List<MusicTrack> tracks) {
    public void encode(FriendlyByteBuf buf) { buf.m_130130_(tracks.size()); tracks.forEach(track -> track.encode(buf)); }
    /**
     * The leading count drives the loop, so a count of 0 yields an empty list rather than null. A
     * manifest of three tracks reads 3 and then makes three MusicTrack.decode calls, in the order
     * the tracks were sent.
     */
    public static ClientboundMusicManifestPacket decode(FriendlyByteBuf buf) { List<MusicTrack> tracks = new ArrayList<>(); int count = buf.m_130242_(); for (int i = 0; i < count; i++) { tracks.add(MusicTrack.decode(buf)); } return new ClientboundMusicManifestPacket(tracks); }
    public void handle(Supplier<NetworkEvent.Context> context) { context.get().enqueueWork(() -> ClientMajorNote.receiveMusicManifest(tracks)); context.get().setPacketHandled(true); }
}
