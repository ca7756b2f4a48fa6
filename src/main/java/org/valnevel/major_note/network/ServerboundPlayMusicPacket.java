/*
 * Carries a client's request to play a named track for a list of players given by UUID. On the
 * server, the handler checks the sender's permission and looks the track up in ServerMusicLibrary.
 * For each listener found online, it sends a ClientboundPlayCachedTrackPacket and records the
 * track through ActiveMusicManager. Finally, it tells the sender in chat how many players were
 * reached.
 */
package org.valnevel.major_note.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.music.ActiveMusicManager;
import org.valnevel.major_note.music.MusicTrack;
import org.valnevel.major_note.music.ServerMusicLibrary;

public record ServerboundPlayMusicPacket(String fileName, List<UUID> listeners) {
    public void encode(FriendlyByteBuf buf) { buf.m_130070_(fileName); buf.m_130130_(listeners.size()); listeners.forEach(buf::m_130077_); }
    /**
     * Reads fileName, then the listener count, then that many UUIDs, matching the order in which
     * encode writes them.
     */
    public static ServerboundPlayMusicPacket decode(FriendlyByteBuf buf) { String fileName = buf.m_130277_(); List<UUID> listeners = new ArrayList<>(); int listenerCount = buf.m_130242_(); for (int i = 0; i < listenerCount; i++) { listeners.add(buf.m_130259_()); } return new ServerboundPlayMusicPacket(fileName, listeners); }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networkContext = context.get();
        ServerPlayer sender = networkContext.getSender();
        networkContext.enqueueWork(() -> {
            // A sender below permission level 2 is dropped without any reply.
            if (sender == null || !sender.m_20310_(2)) {
                return;
            }

            MinecraftServer server = sender.f_8924_;
            MusicTrack track = ServerMusicLibrary.findTrack(server, fileName).orElse(null);
            // A missing track gets a red chat reply and returns before any listener is contacted.
            if (track == null) {
                sender.m_213846_(Component.m_237113_("That Major Note track is no longer available.").m_130940_(ChatFormatting.RED));
                return;
            }

            int sent = 0;
            for (UUID listenerId : listeners) {
                ServerPlayer listener = server.m_6846_().m_11259_(listenerId);
                // Listeners for whom the lookup returns null are skipped and not counted. With 3
                // UUIDs of which 1 is not found, two packets go out and the reply says 2
                // player(s).
                if (listener != null) {
                    MajorNoteNetwork.sendToPlayer(listener, new ClientboundPlayCachedTrackPacket(track));
                    ActiveMusicManager.markPlaying(listener, track);
                    sent++;
                }
            }

            sender.m_213846_(Component.m_237113_("Playing " + track.author() + " - " + track.title() + " for " + sent + " player(s).").m_130940_(ChatFormatting.GREEN));
        });
        networkContext.setPacketHandled(true);
    }
}
