/*
 * Carries a list of file names the client asks for. The server handler passes them, together with
 * the sender and the sender's server, to ServerMusicLibrary.sendRequestedTracks on the main
 * thread.
 */
package org.valnevel.major_note.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.music.ServerMusicLibrary;

public record ServerboundRequestMusicTracksPacket(List<String> fileNames) {
    public void encode(FriendlyByteBuf buf) { buf.m_130130_(fileNames.size()); fileNames.forEach(buf::m_130070_); }
    /**
     * The list is written as a count followed by each string, and decode reads that count back
     * before reading the strings. An empty request decodes to an empty list.
     */
    public static ServerboundRequestMusicTracksPacket decode(FriendlyByteBuf buf) { List<String> fileNames = new ArrayList<>(); int count = buf.m_130242_(); for (int i = 0; i < count; i++) { fileNames.add(buf.m_130277_()); } return new ServerboundRequestMusicTracksPacket(fileNames); }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networkContext = context.get();
        // The sender is captured before queueing. Unlike the play and stop handlers, this path
        // makes no permission check.
        ServerPlayer sender = networkContext.getSender();
        networkContext.enqueueWork(() -> {
            // A null sender makes the queued task do nothing.
            if (sender != null) {
                ServerMusicLibrary.sendRequestedTracks(sender.f_8924_, sender, fileNames);
            }
        });
        networkContext.setPacketHandled(true);
    }
}
