/*
 * Track descriptor carrying file base name, author, title, byte size and hex SHA-256 for network
 * packets. decode reads fields in the order encode writes them, so the two must change together.
 */
package org.valnevel.major_note.music;

import net.minecraft.network.FriendlyByteBuf;

public record MusicTrack(String fileName, String author, String title, long size, String sha256) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(fileName);
        buf.m_130070_(author);
        buf.m_130070_(title);
        buf.writeLong(size);
        buf.m_130070_(sha256);
    }

    public static MusicTrack decode(FriendlyByteBuf buf) {
        return new MusicTrack(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readLong(), buf.m_130277_());
    }
}
