/*
 * Server-side catalogue of .ogg files in a music folder under the game directory, with author and
 * title for each file base name stored in definitions.json. define validates a name and records
 * metadata for a file that already exists. availableTracks rebuilds the list from the definitions
 * on every call, skipping entries whose file is missing and computing size and SHA-256. The send
 * methods push manifests to clients and stream requested files in chunks followed by a finish
 * packet. Nothing is cached: every query re-reads the JSON and the audio files.
 */
package org.valnevel.major_note.music;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.valnevel.major_note.Major_note;
import org.valnevel.major_note.network.ClientboundMusicChunkPacket;
import org.valnevel.major_note.network.ClientboundMusicManifestPacket;
import org.valnevel.major_note.network.ClientboundMusicSyncFinishedPacket;
import org.valnevel.major_note.network.MajorNoteNetwork;

public final class ServerMusicLibrary {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken keeps the generic map type, so Gson builds Definition values rather than
     * untyped maps.
     */
    private static final Type DEFINITIONS_TYPE = new TypeToken<Map<String, Definition>>() {
    }.getType();
    /**
     * Payload bytes per chunk packet; a 70,000-byte file goes out as chunks of 28,000, 28,000 and
     * 14,000 bytes.
     */
    private static final int CHUNK_SIZE = 28_000;

    private ServerMusicLibrary() {
    }

    public static Path musicDirectory() {
        return FMLPaths.GAMEDIR.get().resolve("major_note").resolve("music");
    }

    /**
     * Resolves the same folder as the no-argument form, whatever server is passed.
     */
    public static Path musicDirectory(MinecraftServer server) {
        return musicDirectory();
    }

    private static Path definitionsFile(MinecraftServer server) {
        return musicDirectory().resolve("definitions.json");
    }

    public static void ensureCreated() throws IOException {
        Files.createDirectories(musicDirectory());
        Path definitions = musicDirectory().resolve("definitions.json");
        // An existing file is left untouched; a new one is written as an empty JSON object, so
        // loadDefinitions always has something to parse.
        if (Files.notExists(definitions)) {
            try (Writer writer = Files.newBufferedWriter(definitions)) {
                GSON.toJson(new HashMap<String, Definition>(), DEFINITIONS_TYPE, writer);
            }
        }
    }

    public static void ensureCreated(MinecraftServer server) throws IOException {
        ensureCreated();
    }

    public static void define(MinecraftServer server, String fileName, String author, String title) throws IOException {
        // The name is checked before any path is built, so a rejected name never reaches the
        // filesystem.
        validateBaseFileName(fileName);
        ensureCreated(server);
        // fileName is a base name and .ogg is appended here, so defining theme requires theme.ogg
        // to exist.
        Path musicFile = musicDirectory().resolve(fileName + ".ogg");
        if (Files.notExists(musicFile)) {
            throw new IOException("Missing music file: " + musicFile.getFileName());
        }
        Map<String, Definition> definitions = loadDefinitions(server);
        // Redefining a name overwrites its author and title, and the whole map is then rewritten
        // to disk.
        definitions.put(fileName, new Definition(author, title));
        saveDefinitions(server, definitions);
    }

    public static List<MusicTrack> availableTracks(MinecraftServer server) {
        try {
            ensureCreated(server);
            Map<String, Definition> definitions = loadDefinitions(server);
            List<MusicTrack> tracks = new ArrayList<>();
            for (Map.Entry<String, Definition> entry : definitions.entrySet()) {
                Path musicFile = musicDirectory().resolve(entry.getKey() + ".ogg");
                // Definitions without a regular file are skipped but kept, so they appear again
                // once the file is added.
                if (!Files.isRegularFile(musicFile)) {
                    continue;
                }
                // Size and hash are computed fresh for each track, which reads every listed file
                // in full.
                tracks.add(new MusicTrack(entry.getKey(), entry.getValue().author(), entry.getValue().title(), Files.size(musicFile), sha256(musicFile)));
            }
            // Tracks are ordered by author and then by title, both ignoring case.
            tracks.sort(Comparator.comparing(MusicTrack::author, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(MusicTrack::title, String.CASE_INSENSITIVE_ORDER));
            return tracks;
        } catch (IOException exception) {
            Major_note.LOGGER.error("Unable to scan Major Note music folder", exception);
            return List.of();
        }
    }

    public static Optional<MusicTrack> findTrack(MinecraftServer server, String fileName) {
        // Built on availableTracks, so undefined names, missing files and scan failures all yield
        // an empty Optional.
        return availableTracks(server).stream().filter(track -> track.fileName().equals(fileName)).findFirst();
    }

    public static void sendTrack(MinecraftServer server, MusicTrack track, ServerPlayer player) throws IOException {
        Path musicFile = musicDirectory().resolve(track.fileName() + ".ogg");
        byte[] bytes = Files.readAllBytes(musicFile);
        // Math.max(1, ...) still sends one empty chunk for a zero-byte file; 56,000 bytes gives
        // exactly 2 chunks.
        int totalChunks = Math.max(1, (int) Math.ceil((double) bytes.length / CHUNK_SIZE));
        for (int chunk = 0; chunk < totalChunks; chunk++) {
            int start = chunk * CHUNK_SIZE;
            // For chunk index 2 of a 70,000-byte file, start is 56,000 and end is clamped to
            // 70,000.
            int end = Math.min(bytes.length, start + CHUNK_SIZE);
            byte[] payload = new byte[end - start];
            System.arraycopy(bytes, start, payload, 0, payload.length);
            MajorNoteNetwork.sendToPlayer(player, new ClientboundMusicChunkPacket(track, chunk, totalChunks, payload));
        }
    }

    public static void syncAvailableTracks(MinecraftServer server, ServerPlayer player) {
        MajorNoteNetwork.sendToPlayer(player, new ClientboundMusicManifestPacket(availableTracks(server)));
    }

    public static void announceTrack(MinecraftServer server, MusicTrack track) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Each player receives a manifest holding only this one track rather than the full
            // list.
            MajorNoteNetwork.sendToPlayer(player, new ClientboundMusicManifestPacket(List.of(track)));
        }
    }

    /**
     * Names missing from the current available list are skipped silently; a file that fails to
     * read is logged and the remaining names are still sent.
     */
    public static void sendRequestedTracks(MinecraftServer server, ServerPlayer player, List<String> fileNames) {
        List<MusicTrack> availableTracks = availableTracks(server);
        for (String fileName : fileNames) {
            Optional<MusicTrack> requestedTrack = availableTracks.stream()
                    .filter(track -> track.fileName().equals(fileName))
                    .findFirst();
            if (requestedTrack.isEmpty()) {
                continue;
            }
            try {
                sendTrack(server, requestedTrack.get(), player);
            } catch (IOException exception) {
                Major_note.LOGGER.error("Unable to sync Major Note track {} to {}", requestedTrack.get().fileName(), player.m_36316_().getName(), exception);
            }
        }
        // Sent after all chunks even when nothing matched, so every request ends with a finish
        // packet.
        MajorNoteNetwork.sendToPlayer(player, new ClientboundMusicSyncFinishedPacket());
    }

    private static Map<String, Definition> loadDefinitions(MinecraftServer server) throws IOException {
        Path file = definitionsFile(server);
        if (Files.notExists(file)) {
            return new HashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<String, Definition> definitions = GSON.fromJson(reader, DEFINITIONS_TYPE);
            // Gson returns null for an empty file. Both branches return a new HashMap, so callers
            // can always modify the result.
            return definitions == null ? new HashMap<>() : new HashMap<>(definitions);
        }
    }

    private static void saveDefinitions(MinecraftServer server, Map<String, Definition> definitions) throws IOException {
        // Recreates the folder in case it was removed after ensureCreated ran.
        Files.createDirectories(musicDirectory());
        try (Writer writer = Files.newBufferedWriter(definitionsFile(server))) {
            GSON.toJson(definitions, DEFINITIONS_TYPE, writer);
        }
    }

    private static String sha256(Path file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The whole file is loaded into memory and the digest is formatted as lower-case hex.
            return HexFormat.of().formatHex(digest.digest(Files.readAllBytes(file)));
        } catch (NoSuchAlgorithmException exception) {
            // Wrapped so that callers only have to handle IOException.
            throw new IOException("SHA-256 is unavailable", exception);
        }
    }

    private static void validateBaseFileName(String fileName) {
        // Lower-casing first lets upper-case letters pass; any other character, including a space,
        // is rejected. For example, My_Song-2 passes and my song fails.
        if (!fileName.toLowerCase(Locale.ROOT).matches("[a-z0-9_\\-.]+") || fileName.contains("/") || fileName.contains("\\")) {
            throw new IllegalArgumentException("Use only letters, numbers, dash, underscore, and dot in file names.");
        }
    }

    /**
     * Value stored in definitions.json under each file base name.
     */
    private record Definition(String author, String title) {
    }
}
