/*
 * Drives one shared game directly in this JVM, calling server and client methods and checking what
 * they print. It covers chunked track delivery, client-side joining and hash checking of chunks, a
 * play that waits for a resource reload, and permission and availability checks on play and stop
 * requests. The game, Host, Guest and the tracks theme and empty are set up once for the whole
 * class. State one test leaves behind is what later tests see: a stop, a deleted cache file, the
 * added track gone. Output is captured by swapping System.out around each action.
 */
package org.valnevel.major_note;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valnevel.major_note.client.ClientMajorNote;
import org.valnevel.major_note.music.MusicTrack;
import org.valnevel.major_note.music.ServerMusicLibrary;
import org.valnevel.major_note.network.ClientboundPlayCachedTrackPacket;
import org.valnevel.major_note.network.MajorNoteNetwork;
import org.valnevel.major_note.network.ServerboundPlayMusicPacket;
import org.valnevel.major_note.network.ServerboundStopMusicPacket;

import standin.StandInGame;

/**
 * The rules that syncing and the play and stop requests rest on, in one stand-in game in this
 * JVM: Host (level 4) is this game's player, Guest (level 0) plays elsewhere.
 */
class ClientServerRulesTest {
    @TempDir
    static Path directory;
    private static StandInGame game;
    private static String theme;

    @BeforeAll
    static void start() throws Exception {
        // theme has 70,000 bytes so that it needs three chunks. Its SHA-256 is kept because the
        // sound id checked below is built from it. empty has no bytes at all.
        theme = GameRun.ogg(directory, "theme", 70_000);
        GameRun.ogg(directory, "empty", 0);
        game = new StandInGame(directory);
        // The setup's output is captured and dropped. Guest joins at level 0, and both tracks are
        // defined before any test runs.
        printed(() -> {
            game.start();
            for (String line : List.of("join Host", "join Guest 0", "/mn define theme A Theme", "/mn define empty A Empty")) {
                game.handle(line);
            }
        });
    }

    /**
     * Like Runnable but allowed to throw, so the bodies passed to printed can call methods with
     * checked exceptions.
     */
    private interface Action {
        void run() throws Exception;
    }

    /**
     * Returns everything the action wrote to System.out, decoded as UTF-8. The finally puts the
     * real stream back even when the action throws; the exception then propagates and the captured
     * text is lost.
     */
    private static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Indexes the list returned by the server's m_6846_().m_11314_() chain; the assertions below
     * expect 0 to be Host and 1 Guest.
     */
    private static ServerPlayer player(int index) {
        return game.server().m_6846_().m_11314_().get(index);
    }

    /**
     * Size and hash come from the given bytes, so two different byte arrays give two different
     * cache files. Name, author and title are fixed.
     */
    private static MusicTrack track(byte[] bytes) throws Exception {
        return new MusicTrack("x", "A", "T", bytes.length, GameRun.sha256(bytes));
    }

    @Test
    void tracksGoOutInChunksOf28000Bytes() throws Exception {
        // Asks for three names for Guest: theme, a name that was never defined, and the zero-byte
        // empty.
        String output = printed(() -> ServerMusicLibrary.sendRequestedTracks(game.server(), player(1), List.of("theme", "unknown", "empty")));
        // Pulls name, index, total and byte count out of each chunk packet printed. Single-digit
        // groups suffice because no track here needs ten chunks.
        Matcher chunks = Pattern.compile("fileName=(\\w+).*chunkIndex=(\\d), totalChunks=(\\d), bytes=(\\d+) bytes").matcher(output);
        // 70,000 bytes split at 28,000 gives 28,000 + 28,000 + 14,000, so three chunks. The empty
        // file still gets one chunk of 0 bytes, and the unknown name gets none.
        assertEquals(List.of("theme 0/3 28000", "theme 1/3 28000", "theme 2/3 14000", "empty 0/1 0"),
                chunks.results().map(chunk -> chunk.group(1) + " " + chunk.group(2) + "/" + chunk.group(3) + " " + chunk.group(4)).toList());
        // The finished packet comes after every chunk, as the last thing printed.
        assertTrue(output.endsWith("[to Guest] ClientboundMusicSyncFinishedPacket[]\n"));
    }

    @Test
    void chunksJoinInIndexOrderAndACorruptedDownloadIsDeleted() throws Exception {
        byte[] bytes = "first second third".getBytes(StandardCharsets.UTF_8);
        MusicTrack track = track(bytes);
        printed(() -> {
            // Chunks arrive in the order 2, 0, 1. The cached file must still read first, second,
            // third, the text whose hash the track declares.
            ClientMajorNote.receiveMusicChunk(track, 2, 3, "third".getBytes(StandardCharsets.UTF_8));
            ClientMajorNote.receiveMusicChunk(track, 0, 3, "first ".getBytes(StandardCharsets.UTF_8));
            ClientMajorNote.receiveMusicChunk(track, 1, 3, "second ".getBytes(StandardCharsets.UTF_8));
        });
        assertArrayEquals(bytes, Files.readAllBytes(GameRun.cachedSound(directory, track.sha256())));

        // Declares 3 bytes but the hash of the single byte 1, so the 3 bytes sent cannot match and
        // the download must be refused.
        MusicTrack corrupted = new MusicTrack("x", "A", "T", 3, track(new byte[] { 1 }).sha256());
        String output = printed(() -> ClientMajorNote.receiveMusicChunk(corrupted, 0, 1, new byte[] { 1, 2, 3 }));
        assertEquals("[Host] (red) Major Note rejected a corrupted music download.\n", output);
        assertFalse(Files.exists(GameRun.cachedSound(directory, corrupted.sha256())));
    }

    @Test
    void aPlayWaitsForTheReloadThatItNeedsAndOneBeforeTheTrackIsCachedWarns() throws Exception {
        MusicTrack cached = ServerMusicLibrary.findTrack(game.server(), "theme").orElseThrow();
        // Removes sounds.json from the cache pack before the sync is finished. The play issued
        // right after must then print no sound while the reload is pending.
        Files.delete(directory.resolve("resourcepacks/major_note_server_cache/assets/major_note/sounds.json"));
        String duringReload = printed(() -> {
            ClientMajorNote.finishMusicSync();
            ClientMajorNote.playCachedTrack(cached);
        });
        assertFalse(duringReload.contains("[sound]"));
        // Only after one more line is handled, here an empty one, does the delayed play print its
        // sound.
        assertTrue(printed(() -> game.handle("")).contains("[sound] Playing major_note:music." + theme));

        printed(() -> {
            // Takes the cache pack's id out of the f_92117_ list, calls m_91391_ and handles a
            // line. A play packet sent after that must still produce the sound.
            Minecraft.m_91087_().f_91066_.f_92117_.remove("file/major_note_server_cache");
            Minecraft.m_91087_().m_91391_();
            game.handle("");
        });
        String afterPackDisabled = printed(() -> {
            MajorNoteNetwork.sendToPlayer(player(0), new ClientboundPlayCachedTrackPacket(cached));
            game.handle("");
        });
        assertTrue(afterPackDisabled.contains("[sound] Playing major_note:music." + theme));

        // A track built from the byte 9 has a hash that no cache file has, so the client answers
        // with a yellow warning and plays nothing.
        String notCached = printed(() -> MajorNoteNetwork.sendToPlayer(player(0), new ClientboundPlayCachedTrackPacket(track(new byte[] { 9 }))));
        assertTrue(notCached.startsWith("[Host] (yellow) Major Note has not finished syncing this track yet."));
        assertFalse(notCached.contains("[sound]"));
    }

    @Test
    void requestsFromBelowLevel2DoNothingAndAGoneTrackIsRefused() throws Exception {
        // A context whose sender is Guest, at level 0.
        NetworkEvent.Context fromGuest = new NetworkEvent.Context(player(1));
        // Handled with Guest as sender, a play request prints nothing at all, not even a refusal.
        assertEquals("", printed(() -> new ServerboundPlayMusicPacket("theme", List.of(player(0).m_20148_())).handle(() -> fromGuest)));
        // Sent from this client, that is from Host, so both players start theme. The console stop
        // below counts 2, which shows that the Guest stop request in between changed nothing.
        printed(() -> MajorNoteNetwork.sendToServer(new ServerboundPlayMusicPacket("theme", List.of(player(0).m_20148_(), player(1).m_20148_()))));
        assertEquals("", printed(() -> new ServerboundStopMusicPacket(true, List.of()).handle(() -> fromGuest)));
        assertTrue(printed(() -> game.handle("console mn stop all")).contains("Stopped Major Note music for 2 player(s)."));

        // gone is defined and the menu opened before its file is deleted, so the menu still offers
        // it.
        GameRun.ogg(directory, "gone", 5);
        String menu = printed(() -> {
            game.handle("/mn define gone A Gone");
            game.handle("/mn play");
        });
        // Tracks sort by author then title, so empty comes first and is preselected. With three
        // tracks and two players, Play is button 10.
        assertTrue(menu.contains("  1: > A - Empty\n  2: A - Gone\n  3: A - Theme\n  4: [x] Host\n  5: [x] Guest\n") && menu.contains("  10: Play\n"));
        Files.delete(directory.resolve("major_note/music/gone.ogg"));
        String refused = printed(() -> {
            game.handle("click 2");
            game.handle("click 10");
        });
        // Keeps only what follows the last menu printed; that must be exactly the refusal.
        refused = refused.substring(refused.lastIndexOf("  11: Cancel\n") + "  11: Cancel\n".length());
        assertEquals("[Host] (red) That Major Note track is no longer available.\n", refused);
    }
}
