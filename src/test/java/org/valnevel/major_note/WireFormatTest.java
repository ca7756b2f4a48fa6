/*
 * Checks each value and packet type by writing it to a FriendlyByteBuf with its encode method and
 * expecting decode to read back an equal value, one round trip at a time. The inputs include a
 * non-ASCII title, an empty author, a size of zero, and both empty and two-element lists, so
 * string, number and list encodings each meet an edge case. The chunk packet is checked field by
 * field, with its bytes compared by content.
 */
package org.valnevel.major_note;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.valnevel.major_note.music.MusicTrack;
import org.valnevel.major_note.music.PlayerChoice;
import org.valnevel.major_note.music.PlayingMusicEntry;
import org.valnevel.major_note.network.ClientboundMusicChunkPacket;
import org.valnevel.major_note.network.ClientboundMusicManifestPacket;
import org.valnevel.major_note.network.ClientboundMusicSyncFinishedPacket;
import org.valnevel.major_note.network.ClientboundOpenMusicMenuPacket;
import org.valnevel.major_note.network.ClientboundOpenStopMusicMenuPacket;
import org.valnevel.major_note.network.ClientboundPlayCachedTrackPacket;
import org.valnevel.major_note.network.ClientboundStopMusicPacket;
import org.valnevel.major_note.network.ServerboundPlayMusicPacket;
import org.valnevel.major_note.network.ServerboundRequestMusicTracksPacket;
import org.valnevel.major_note.network.ServerboundStopMusicPacket;

class WireFormatTest {
    /**
     * Encodes into a new growable heap buffer and decodes from that same buffer. Reading starts
     * where writing started, so decode sees exactly the bytes encode wrote.
     */
    private static <T> T roundTrip(T value, BiConsumer<T, FriendlyByteBuf> encode, Function<FriendlyByteBuf, T> decode) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(value, buf);
        return decode.apply(buf);
    }

    @Test
    void everyRecordReadsBackWhatItWrites() {
        // The hash has 64 hex characters, like a SHA-256, and the title ends in ♪, so text with
        // multi-byte UTF-8 characters is covered.
        MusicTrack track = new MusicTrack("theme", "Some Band", "Main Theme ♪", 70_000L, "ab".repeat(32));
        // An empty author and a size of 0 cover the smallest values.
        MusicTrack other = new MusicTrack("b", "", "T", 0L, "cd".repeat(32));
        // Random UUIDs differ on every run; the round trip must carry all 128 bits.
        PlayerChoice host = new PlayerChoice(UUID.randomUUID(), "Host");
        PlayerChoice guest = new PlayerChoice(UUID.randomUUID(), "Guest");
        PlayingMusicEntry entry = new PlayingMusicEntry(host, track);

        assertEquals(track, roundTrip(track, MusicTrack::encode, MusicTrack::decode));
        assertEquals(host, roundTrip(host, PlayerChoice::encode, PlayerChoice::decode));
        assertEquals(entry, roundTrip(entry, PlayingMusicEntry::encode, PlayingMusicEntry::decode));

        ClientboundOpenMusicMenuPacket menu = new ClientboundOpenMusicMenuPacket(List.of(track, other), List.of(host, guest));
        assertEquals(menu, roundTrip(menu, ClientboundOpenMusicMenuPacket::encode, ClientboundOpenMusicMenuPacket::decode));
        ServerboundPlayMusicPacket play = new ServerboundPlayMusicPacket("theme", List.of(host.uuid(), guest.uuid()));
        assertEquals(play, roundTrip(play, ServerboundPlayMusicPacket::encode, ServerboundPlayMusicPacket::decode));
        ClientboundMusicManifestPacket manifest = new ClientboundMusicManifestPacket(List.of(track, other));
        assertEquals(manifest, roundTrip(manifest, ClientboundMusicManifestPacket::encode, ClientboundMusicManifestPacket::decode));
        // A manifest with no tracks must also come back as an empty list.
        ClientboundMusicManifestPacket empty = new ClientboundMusicManifestPacket(List.of());
        assertEquals(empty, roundTrip(empty, ClientboundMusicManifestPacket::encode, ClientboundMusicManifestPacket::decode));
        ServerboundRequestMusicTracksPacket request = new ServerboundRequestMusicTracksPacket(List.of("theme", "b"));
        assertEquals(request, roundTrip(request, ServerboundRequestMusicTracksPacket::encode, ServerboundRequestMusicTracksPacket::decode));
        // Packets with no fields must still decode to an equal instance.
        ClientboundMusicSyncFinishedPacket finished = new ClientboundMusicSyncFinishedPacket();
        assertEquals(finished, roundTrip(finished, ClientboundMusicSyncFinishedPacket::encode, ClientboundMusicSyncFinishedPacket::decode));
        ClientboundPlayCachedTrackPacket playCached = new ClientboundPlayCachedTrackPacket(track);
        assertEquals(playCached, roundTrip(playCached, ClientboundPlayCachedTrackPacket::encode, ClientboundPlayCachedTrackPacket::decode));
        ClientboundStopMusicPacket stopMusic = new ClientboundStopMusicPacket();
        assertEquals(stopMusic, roundTrip(stopMusic, ClientboundStopMusicPacket::encode, ClientboundStopMusicPacket::decode));
        ClientboundOpenStopMusicMenuPacket stopMenu = new ClientboundOpenStopMusicMenuPacket(List.of(entry, new PlayingMusicEntry(guest, other)));
        assertEquals(stopMenu, roundTrip(stopMenu, ClientboundOpenStopMusicMenuPacket::encode, ClientboundOpenStopMusicMenuPacket::decode));
        // false with one UUID, so the stop request carries both its flag and its list.
        ServerboundStopMusicPacket stop = new ServerboundStopMusicPacket(false, List.of(guest.uuid()));
        assertEquals(stop, roundTrip(stop, ServerboundStopMusicPacket::encode, ServerboundStopMusicPacket::decode));

        // Only the last of 300 bytes is nonzero, so a read that drops or shifts bytes fails the
        // array comparison.
        byte[] bytes = new byte[300];
        bytes[299] = 7;
        ClientboundMusicChunkPacket chunk = roundTrip(new ClientboundMusicChunkPacket(track, 2, 300, bytes), ClientboundMusicChunkPacket::encode, ClientboundMusicChunkPacket::decode);
        // The other three fields are compared as a list. The bytes are compared separately with
        // assertArrayEquals, which compares contents element by element.
        assertEquals(List.of(track, 2, 300), List.of(chunk.track(), chunk.chunkIndex(), chunk.totalChunks()));
        assertArrayEquals(bytes, chunk.bytes());
    }
}
