/*
 * Carries one slice of a track's bytes from server to client, tagged with its position and the
 * total slice count, and handle passes it to ClientMajorNote.receiveMusicChunk on the main thread.
 */
package org.valnevel.major_note.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.valnevel.major_note.client.ClientMajorNote;
import org.valnevel.major_note.music.MusicTrack;

public record ClientboundMusicChunkPacket(MusicTrack track, int chunkIndex, int totalChunks, byte[] bytes) {
    public void encode(FriendlyByteBuf buf) { track.encode(buf); buf.m_130130_(chunkIndex); buf.m_130130_(totalChunks); buf.m_130087_(bytes); }
    /**
     * The read order must mirror encode: track, then chunkIndex, then totalChunks, then bytes.
     * Java evaluates constructor arguments left to right, so the first int read lands in
     * chunkIndex and the second in totalChunks.
     */
    public static ClientboundMusicChunkPacket decode(FriendlyByteBuf buf) { return new ClientboundMusicChunkPacket(MusicTrack.decode(buf), buf.m_130242_(), buf.m_130242_(), buf.m_130052_()); }
    public void handle(Supplier<NetworkEvent.Context> context) { context.get().enqueueWork(() -> ClientMajorNote.receiveMusicChunk(track, chunkIndex, totalChunks, bytes)); context.get().setPacketHandled(true); }
}
