/*
 * Tells one client to play a track, carried only as the MusicTrack's own encoding with no separate
 * byte payload; the handler calls ClientMajorNote.playCachedTrack on the main thread.
 * ServerboundPlayMusicPacket sends one of these to each listener it finds online.
 */
package org.valnevel.major_note.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.client.ClientMajorNote;
import org.valnevel.major_note.music.MusicTrack;

public record ClientboundPlayCachedTrackPacket(MusicTrack track) {
    public void encode(FriendlyByteBuf buf) { track.encode(buf); }
    public static ClientboundPlayCachedTrackPacket decode(FriendlyByteBuf buf) { return new ClientboundPlayCachedTrackPacket(MusicTrack.decode(buf)); }
    public void handle(Supplier<NetworkEvent.Context> context) { context.get().enqueueWork(() -> ClientMajorNote.playCachedTrack(track)); context.get().setPacketHandled(true); }
}
