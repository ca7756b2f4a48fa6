/*
 * Carries no data; its arrival alone makes the client run ClientMajorNote.stopMusic on the main
 * thread, which is why encode and decode are both empty.
 */
package org.valnevel.major_note.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.client.ClientMajorNote;

public record ClientboundStopMusicPacket() {
    public void encode(FriendlyByteBuf buf) {}
    public static ClientboundStopMusicPacket decode(FriendlyByteBuf buf) { return new ClientboundStopMusicPacket(); }
    public void handle(Supplier<NetworkEvent.Context> context) { context.get().enqueueWork(ClientMajorNote::stopMusic); context.get().setPacketHandled(true); }
}
