/*
 * Carries no data, so encode writes nothing and decode reads nothing; its arrival alone makes the
 * client run ClientMajorNote.finishMusicSync on the main thread.
 */
package org.valnevel.major_note.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.client.ClientMajorNote;

public record ClientboundMusicSyncFinishedPacket() {
    public void encode(FriendlyByteBuf buf) {}
    public static ClientboundMusicSyncFinishedPacket decode(FriendlyByteBuf buf) { return new ClientboundMusicSyncFinishedPacket(); }
    public void handle(Supplier<NetworkEvent.Context> context) { context.get().enqueueWork(ClientMajorNote::finishMusicSync); context.get().setPacketHandled(true); }
}
