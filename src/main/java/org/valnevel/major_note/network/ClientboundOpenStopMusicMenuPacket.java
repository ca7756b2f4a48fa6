/*
 * Asks the client to open the stop-music menu with a list of playing entries. The list is sent as
 * a count followed by each entry's own encoding and is handed to ClientMajorNote.openStopMusicMenu
 * on the main thread.
 */
package org.valnevel.major_note.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.client.ClientMajorNote;
import org.valnevel.major_note.music.PlayingMusicEntry;

public record ClientboundOpenStopMusicMenuPacket(List<PlayingMusicEntry> entries) {
    public void encode(FriendlyByteBuf buf) { buf.m_130130_(entries.size()); entries.forEach(entry -> entry.encode(buf)); }

    public static ClientboundOpenStopMusicMenuPacket decode(FriendlyByteBuf buf) {
        List<PlayingMusicEntry> entries = new ArrayList<>();
        // An empty list encodes as a count of 0, so this loop is skipped and the menu receives an
        // empty list.
        int count = buf.m_130242_();
        for (int i = 0; i < count; i++) {
            entries.add(PlayingMusicEntry.decode(buf));
        }
        return new ClientboundOpenStopMusicMenuPacket(entries);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> ClientMajorNote.openStopMusicMenu(entries));
        context.get().setPacketHandled(true);
    }
}
