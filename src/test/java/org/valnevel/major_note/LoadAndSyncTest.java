/*
 * Runs the game in a fresh child process for each call, against a per-test directory. It checks
 * both what the game prints and the files it leaves: the definitions file, the client cache pack
 * and options.txt. A second run on the same directory shows what persists between starts and what
 * is skipped. Each output index matches the script line that produced it, with index 0 the start.
 */
package org.valnevel.major_note;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1, 2, 3 and 8, and the definition rules, through the stand-in game.
 */
class LoadAndSyncTest {
    /**
     * A new directory for each test, so runs of different tests never share files.
     */
    @TempDir
    Path game;

    private Path definitions() {
        return game.resolve("major_note/music/definitions.json");
    }

    @Test
    void loadCreatesTheLibraryOnceAndRegistersTheChannel() throws Exception {
        // No input lines, so only the start is printed.
        List<String> output = GameRun.run(game);
        assertEquals("{}", Files.readString(definitions()));
        assertTrue(output.get(0).contains("Major Note music folder: " + game.resolve("major_note/music").toAbsolutePath()));
        assertTrue(output.get(0).contains("[loader] Channel major_note:main (protocol 2, 10 messages)"));

        // A start leaves an existing file exactly as written, so the library is created only when
        // it is absent.
        Files.writeString(definitions(), "{\"kept\": {\"author\": \"A\", \"title\": \"T\"}}");
        GameRun.run(game);
        assertEquals("{\"kept\": {\"author\": \"A\", \"title\": \"T\"}}", Files.readString(definitions()));
    }

    @Test
    void defineSavesAndAnnouncesAndRefusesBadNamesAndMissingFiles() throws Exception {
        GameRun.ogg(game, "theme", 100);
        GameRun.ogg(game, "Up_Case-1.2", 10);
        List<String> output = GameRun.run(game, "join Host", "join Guest", "/mn define theme \"Some Band\" \"Main Theme\"",
                "/mn define bad+name A T", "/mn define missing A T", "/mn define Up_Case-1.2 A T");
        assertTrue(output.get(3).contains("[Host] (green) Defined theme.ogg as Some Band - Main Theme"));
        assertTrue(output.get(3).contains("[to Guest] ClientboundMusicManifestPacket[tracks=[MusicTrack[fileName=theme, author=Some Band, title=Main Theme, size=100"));
        // The + gets through the command parser, whose unquoted strings allow it, and is then
        // refused by the define rule itself.
        assertTrue(output.get(4).contains("[Host] (red) Use only letters, numbers, dash, underscore, and dot in file names."));
        assertTrue(output.get(5).contains("[Host] (red) Missing music file: missing.ogg"));
        assertTrue(output.get(6).contains("[Host] (green) Defined Up_Case-1.2.ogg as A - T"));
        String saved = Files.readString(definitions());
        assertTrue(saved.contains("\"theme\"") && saved.contains("Main Theme") && saved.contains("\"Up_Case-1.2\""));
        assertFalse(saved.contains("bad+name") || saved.contains("missing"));

        // A separate directory with a single level 0 player. The command is not offered to that
        // player, so parsing fails at the first word and nothing precedes the <--[HERE] marker.
        List<String> low = GameRun.run(game.resolve("low"), "join Low 0", "/mn stop all");
        assertTrue(low.get(2).contains("[Low] (red) Unknown or incomplete command: <--[HERE]"));
    }

    @Test
    void redefinitionReplacesAndAGoneFileStaysDefinedButIsNotOffered() throws Exception {
        GameRun.ogg(game, "theme", 10);
        GameRun.ogg(game, "gone", 10);
        GameRun.run(game, "join Host", "/mn define theme Old Title", "/mn define gone Gone Song", "/mn define theme \"New Band\" \"New Title\"");
        // The second run starts from the files the first one left, less gone.ogg.
        Files.delete(game.resolve("major_note/music/gone.ogg"));
        List<String> output = GameRun.run(game, "join Host", "/mn play");
        // Only the redefined theme is listed, so Host is button 2.
        assertTrue(output.get(2).contains("1: > New Band - New Title\n  2: [x] Host"));
        assertFalse(output.get(2).contains("Old") || output.get(2).contains("Gone"));
        // The definition survives even though its file is gone.
        assertTrue(Files.readString(definitions()).contains("\"gone\""));
    }

    @Test
    void syncCachesTheTrackAndAsksForNothingOnceItIsCached() throws Exception {
        // 70,000 bytes, more than one chunk, so the cached copy below is compared byte for byte
        // with the source.
        String sha256 = GameRun.ogg(game, "theme", 70_000);
        List<String> output = GameRun.run(game, "join Host", "/mn define theme \"Some Band\" \"Main Theme\"");
        Path cached = GameRun.cachedSound(game, sha256);
        Path pack = game.resolve("resourcepacks/major_note_server_cache");
        assertTrue(output.get(2).contains("[client] Reloading resources with packs [vanilla, file/major_note_server_cache]"));
        // mismatch returns -1 only when the two files are identical.
        assertEquals(-1L, Files.mismatch(cached, game.resolve("major_note/music/theme.ogg")));
        assertTrue(Files.readString(pack.resolve("assets/major_note/sounds.json")).contains("\"music." + sha256 + "\""));
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"pack_format\": 15"));
        assertTrue(Files.readString(game.resolve("options.txt")).contains("file/major_note_server_cache"));

        // Backdates the cached file so the next run shows whether it is written again. A cached
        // track triggers no reload, and the time stays at 0.
        Files.setLastModifiedTime(cached, FileTime.fromMillis(0));
        List<String> again = GameRun.run(game, "join Host");
        assertFalse(again.get(1).contains("Reloading"));
        assertEquals(FileTime.fromMillis(0), Files.getLastModifiedTime(cached));
    }

    @Test
    void stopAllFromTheConsoleAnswersZeroWhenNothingPlays() throws Exception {
        List<String> output = GameRun.run(game, "join Host", "console mn stop all");
        // With no one playing the answer is a count of 0, not an error.
        assertTrue(output.get(2).contains("[console] (green) Stopped Major Note music for 0 player(s)."));
    }
}
