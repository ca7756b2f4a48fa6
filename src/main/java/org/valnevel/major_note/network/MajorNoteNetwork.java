/*
 * Builds one network channel, registers every packet type of the mod on it with its direction,
 * encoder, decoder and handler, and offers two send helpers. register() must run before any send,
 * because the channel field stays null until then. Packet ids come from a shared counter in
 * registration order, so both sides must register the same types in the same sequence for their
 * ids to match.
 */
package org.valnevel.major_note.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.valnevel.major_note.Major_note;

public final class MajorNoteNetwork {
    /**
     * Both sides accept only an exact string match, so a client and a server holding different
     * values cannot use this channel together. Changing it keeps peers that have different wire
     * formats apart.
     */
    private static final String PROTOCOL = "2";
    /**
     * Starts at 0 and is advanced by nextId once per registration. The first type gets 0, the
     * second gets 1, and so on up to 9 for the tenth.
     */
    private static int packetId;
    private static SimpleChannel channel;

    private MajorNoteNetwork() {
    }

    /**
     * Registration order fixes the wire ids. Inserting a new type in the middle shifts every later
     * id, while appending one at the end keeps the existing ids stable.
     */
    public static void register() {
        channel = NetworkRegistry.ChannelBuilder.named(new ResourceLocation(Major_note.MODID, "main"))
                .networkProtocolVersion(() -> PROTOCOL)
                .clientAcceptedVersions(PROTOCOL::equals)
                .serverAcceptedVersions(PROTOCOL::equals)
                .simpleChannel();

        // Clientbound types are tagged PLAY_TO_CLIENT and serverbound types PLAY_TO_SERVER, which
        // records the side each message travels toward.
        channel.messageBuilder(ClientboundOpenMusicMenuPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundOpenMusicMenuPacket::encode)
                .decoder(ClientboundOpenMusicMenuPacket::decode)
                .consumerMainThread(ClientboundOpenMusicMenuPacket::handle)
                .add();
        channel.messageBuilder(ServerboundPlayMusicPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundPlayMusicPacket::encode)
                .decoder(ServerboundPlayMusicPacket::decode)
                .consumerMainThread(ServerboundPlayMusicPacket::handle)
                .add();
        channel.messageBuilder(ClientboundMusicChunkPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundMusicChunkPacket::encode)
                .decoder(ClientboundMusicChunkPacket::decode)
                .consumerMainThread(ClientboundMusicChunkPacket::handle)
                .add();
        channel.messageBuilder(ClientboundMusicManifestPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundMusicManifestPacket::encode)
                .decoder(ClientboundMusicManifestPacket::decode)
                .consumerMainThread(ClientboundMusicManifestPacket::handle)
                .add();
        channel.messageBuilder(ServerboundRequestMusicTracksPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundRequestMusicTracksPacket::encode)
                .decoder(ServerboundRequestMusicTracksPacket::decode)
                .consumerMainThread(ServerboundRequestMusicTracksPacket::handle)
                .add();
        channel.messageBuilder(ClientboundMusicSyncFinishedPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundMusicSyncFinishedPacket::encode)
                .decoder(ClientboundMusicSyncFinishedPacket::decode)
                .consumerMainThread(ClientboundMusicSyncFinishedPacket::handle)
                .add();
        channel.messageBuilder(ClientboundPlayCachedTrackPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundPlayCachedTrackPacket::encode)
                .decoder(ClientboundPlayCachedTrackPacket::decode)
                .consumerMainThread(ClientboundPlayCachedTrackPacket::handle)
                .add();
        channel.messageBuilder(ClientboundStopMusicPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundStopMusicPacket::encode)
                .decoder(ClientboundStopMusicPacket::decode)
                .consumerMainThread(ClientboundStopMusicPacket::handle)
                .add();
        channel.messageBuilder(ClientboundOpenStopMusicMenuPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundOpenStopMusicMenuPacket::encode)
                .decoder(ClientboundOpenStopMusicMenuPacket::decode)
                .consumerMainThread(ClientboundOpenStopMusicMenuPacket::handle)
                .add();
        channel.messageBuilder(ServerboundStopMusicPacket.class, nextId(), NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundStopMusicPacket::encode)
                .decoder(ServerboundStopMusicPacket::decode)
                .consumerMainThread(ServerboundStopMusicPacket::handle)
                .add();
    }

    /**
     * Routes a message to a single player's connection through PacketDistributor.PLAYER. The
     * message must be one of the registered types, or the channel cannot encode it.
     */
    public static void sendToPlayer(ServerPlayer player, Object message) {
        channel.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Sends a serverbound packet from the client. Like sendToPlayer, it depends on register()
     * having set the channel first.
     */
    public static void sendToServer(Object message) {
        channel.sendToServer(message);
    }

    /**
     * Post-increment returns the current value and then bumps it, so ids start at 0.
     */
    private static int nextId() {
        return packetId++;
    }
}
