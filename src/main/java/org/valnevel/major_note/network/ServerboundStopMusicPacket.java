/*
 * Carries a client's request to stop music, either for everyone or for a chosen set of player
 * UUIDs. After the permission check, the server handler asks ActiveMusicManager to stop all
 * players or only the selected ones. It then reports the returned count to the sender in green
 * chat.
 */
package org.valnevel.major_note.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.music.ActiveMusicManager;

public record ServerboundStopMusicPacket(boolean stopAll, List<UUID> players) {
    /**
     * The boolean is written first and read first. The UUID list is always sent, even when stopAll
     * means it goes unused.
     */
    public void encode(FriendlyByteBuf buf) { buf.writeBoolean(stopAll); buf.m_130130_(players.size()); players.forEach(buf::m_130077_); }

    public static ServerboundStopMusicPacket decode(FriendlyByteBuf buf) {
        boolean stopAll = buf.readBoolean();
        List<UUID> players = new ArrayList<>();
        int count = buf.m_130242_();
        for (int i = 0; i < count; i++) {
            players.add(buf.m_130259_());
        }
        return new ServerboundStopMusicPacket(stopAll, players);
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context networkContext = context.get();
        ServerPlayer sender = networkContext.getSender();
        networkContext.enqueueWork(() -> {
            // This is the same permission level 2 check as in the play handler. A sender who fails
            // it gets no reply.
            if (sender == null || !sender.m_20310_(2)) {
                return;
            }

            // When stopAll is true, the players list is ignored. Otherwise stopSelected receives
            // the same m_6846_().m_11314_() result along with the UUIDs. Whichever method runs,
            // its return value is the number shown in the reply.
            int stopped = stopAll
                    ? ActiveMusicManager.stopAll(sender.f_8924_.m_6846_().m_11314_())
                    : ActiveMusicManager.stopSelected(sender.f_8924_.m_6846_().m_11314_(), players);
            sender.m_213846_(Component.m_237113_("Stopped Major Note music for " + stopped + " player(s).").m_130940_(ChatFormatting.GREEN));
        });
        networkContext.setPacketHandled(true);
    }
}
