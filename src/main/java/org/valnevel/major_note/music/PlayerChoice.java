/*
 * UUID and name pair for packets; decode reads in encode's order, UUID first and then the name.
 */
package org.valnevel.major_note.music;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record PlayerChoice(UUID uuid, String name) {
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(uuid);
        buf.m_130070_(name);
    }

    public static PlayerChoice decode(FriendlyByteBuf buf) {
        return new PlayerChoice(buf.m_130259_(), buf.m_130277_());
    }
}
