/*
 * Server-side record of the track each player is playing, kept in a static map keyed by player
 * UUID. markPlaying and clear maintain it. entries reports the recorded tracks for the given
 * players, sorted by name. The stop methods remove entries, send each affected player a stop
 * packet and return how many they stopped.
 */
package org.valnevel.major_note.music;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.valnevel.major_note.network.ClientboundStopMusicPacket;
import org.valnevel.major_note.network.MajorNoteNetwork;

public final class ActiveMusicManager {
    /**
     * Holds one track per player, so calling markPlaying again for the same player replaces the
     * earlier track. It is a plain HashMap accessed without synchronization.
     */
    private static final Map<UUID, MusicTrack> PLAYING = new HashMap<>();

    private ActiveMusicManager() {
    }

    public static void markPlaying(ServerPlayer player, MusicTrack track) {
        PLAYING.put(player.m_20148_(), track);
    }

    public static void clear(ServerPlayer player) {
        PLAYING.remove(player.m_20148_());
    }

    public static List<PlayingMusicEntry> entries(List<ServerPlayer> onlinePlayers) {
        List<PlayingMusicEntry> entries = new ArrayList<>();
        for (ServerPlayer player : onlinePlayers) {
            MusicTrack track = PLAYING.get(player.m_20148_());
            if (track != null) {
                entries.add(new PlayingMusicEntry(new PlayerChoice(player.m_20148_(), player.m_36316_().getName()), track));
            }
        }
        // The sort ignores case, so alex and Bob list as alex, Bob rather than with capitals
        // first.
        entries.sort(Comparator.comparing((PlayingMusicEntry entry) -> entry.player().name(), String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    public static int stopSelected(List<ServerPlayer> onlinePlayers, List<UUID> playerIds) {
        int stopped = 0;
        for (ServerPlayer player : onlinePlayers) {
            // remove returning null means the player had nothing playing, so no packet is sent and
            // the count stays the same. Listed IDs of players not in onlinePlayers are ignored.
            if (playerIds.contains(player.m_20148_()) && PLAYING.remove(player.m_20148_()) != null) {
                MajorNoteNetwork.sendToPlayer(player, new ClientboundStopMusicPacket());
                stopped++;
            }
        }
        return stopped;
    }

    public static int stopAll(List<ServerPlayer> onlinePlayers) {
        int stopped = 0;
        for (ServerPlayer player : onlinePlayers) {
            // Same as stopSelected but without an ID filter; players with a recorded track who are
            // missing from the list keep their entry.
            if (PLAYING.remove(player.m_20148_()) != null) {
                MajorNoteNetwork.sendToPlayer(player, new ClientboundStopMusicPacket());
                stopped++;
            }
        }
        return stopped;
    }
}
