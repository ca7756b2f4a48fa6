/*
 * Plays scripted sessions in a child game process and checks the play and stop menus, and what
 * clicking their numbered buttons does. The checks cover which players get a packet, which sound
 * plays or stops locally, and the counts reported. Most sessions start with the same five setup
 * lines, so the first scripted line's output is at index 6. Buttons are numbered afresh each time
 * a menu is printed, so one number can mean different buttons in successive menus.
 */
package org.valnevel.major_note;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 4 to 9 and the rules of both screens, through the stand-in game. Lines 1 to 5 of each run
 * join Host and Guest and define three tracks; the selection screen then numbers the tracks 1 to
 * 3, Host 4, Guest 5, the page buttons 6 to 9, Play 10 and Cancel 11.
 */
class PlayAndStopTest {
    /**
     * Tracks a, b and c become Abba Song, Zed Alpha and Abba Intro. Sorted by author then title
     * they read Intro, Song, Alpha, so c is preselected.
     */
    private static final String[] SETUP = { "join Host", "join Guest", "/mn define a Abba Song", "/mn define b Zed Alpha", "/mn define c Abba Intro" };

    @TempDir
    Path game;
    /**
     * SHA-256 of c, matched against the sound id when the preselected track plays.
     */
    private String intro;

    @BeforeEach
    void tracks() throws Exception {
        GameRun.ogg(game, "a", 10);
        GameRun.ogg(game, "b", 20);
        intro = GameRun.ogg(game, "c", 30);
    }

    private List<String> run(String... lines) throws Exception {
        return GameRun.run(game, Stream.concat(Stream.of(SETUP), Stream.of(lines)).toArray(String[]::new));
    }

    @Test
    void playMenuListsSortedTracksAndTickedPlayers() throws Exception {
        // Output 7 follows click 2, 8 follows click 5 (untick Guest), 9 follows Cancel, and 10 is
        // the console's refusal.
        List<String> output = run("/mn play", "click 2", "click 5", "click 11", "console mn play");
        assertTrue(output.get(6).contains("[screen] Major Note |"));
        assertTrue(output.get(6).contains("  1: > Abba - Intro\n  2: Abba - Song\n  3: Zed - Alpha\n  4: [x] Host\n  5: [x] Guest\n"
                + "  6: <\n  7: >\n  8: <\n  9: >\n  10: Play\n  11: Cancel\n"));
        assertTrue(output.get(7).contains("  1: Abba - Intro\n  2: > Abba - Song\n"));
        assertTrue(output.get(8).contains("  4: [x] Host\n  5: [ ] Guest\n"));
        // Cancel closes the menu and prints nothing.
        assertEquals("", output.get(9));
        assertTrue(output.get(10).contains("[console] (red) Only a player can open the Major Note menu."));
    }

    @Test
    void playSendsTheTrackToTheTickedPlayersAndShowsItPlaying() throws Exception {
        List<String> output = run("/mn play", "click 10", "hud");
        // Click 10 is Play with Intro preselected and both players ticked: Host plays locally,
        // Guest gets the packet, and the menu closes.
        assertTrue(output.get(7).contains("[sound] Playing major_note:music." + intro + " (AMBIENT, attenuation NONE, relative)"));
        assertTrue(output.get(7).contains("[to Guest] ClientboundPlayCachedTrackPacket[track=MusicTrack[fileName=c, author=Abba, title=Intro"));
        assertTrue(output.get(7).contains("[Host] (green) Playing Abba - Intro for 2 player(s)."));
        assertFalse(output.get(7).contains("[screen]"));
        assertTrue(output.get(8).contains("[hud] ♪ | Intro | Abba"));
    }

    @Test
    void stopMenuListsWhoPlaysWhatByName() throws Exception {
        List<String> output = run("/mn stop", "/mn play", "click 10", "/mn stop", "console mn stop");
        assertTrue(output.get(6).contains("No Major Note music is currently playing."));
        // Entries sort by player name. With two entries, the stop menu uses 3 and 4 for pages, 5
        // for Stop Selected, 6 for Stop All and 7 for Cancel.
        assertTrue(output.get(9).contains("  1: [x] Guest - Intro / Abba\n  2: [x] Host - Intro / Abba\n  3: <\n  4: >\n  5: Stop Selected\n  6: Stop All\n  7: Cancel\n"));
        assertTrue(output.get(10).contains("[console] (red) Use /mn stop all from the console, or run /mn stop as a player to open the menu."));
    }

    @Test
    void stopSelectedStopsOnlyTheTickedAndStopAllTheRest() throws Exception {
        // In the first stop menu click 7 cancels. In the second, click 1 unticks Guest and click 5
        // stops Host alone. The third lists only Guest, so its buttons shift up and click 5 there
        // is Stop All.
        List<String> output = run("/mn play", "click 10", "/mn stop", "click 7", "/mn stop", "click 1", "click 5", "/mn stop", "click 5");
        assertEquals("", output.get(9));
        assertTrue(output.get(12).contains("[sound] Stopped major_note:music." + intro));
        assertTrue(output.get(12).contains("[Host] (green) Stopped Major Note music for 1 player(s)."));
        // Host was stopped locally, so Guest is sent nothing.
        assertFalse(output.get(12).contains("[to Guest]"));
        assertTrue(output.get(13).contains("  1: [x] Guest - Intro / Abba\n  2: <\n"));
        assertTrue(output.get(14).contains("[to Guest] ClientboundStopMusicPacket[]"));
        assertTrue(output.get(14).contains("[Host] (green) Stopped Major Note music for 1 player(s)."));
    }

    @Test
    void stopAllFromTheConsoleStopsEveryonePlaying() throws Exception {
        List<String> output = run("/mn play", "click 10", "console mn stop all");
        assertTrue(output.get(8).contains("[sound] Stopped major_note:music." + intro));
        assertTrue(output.get(8).contains("[to Guest] ClientboundStopMusicPacket[]"));
        assertTrue(output.get(8).contains("[console] (green) Stopped Major Note music for 2 player(s)."));
    }

    @Test
    void logoutDropsThePlayingEntry() throws Exception {
        // Leaving removes Guest's entry, and joining again does not bring it back.
        List<String> output = run("/mn play", "click 10", "leave Guest", "join Guest", "/mn stop");
        assertTrue(output.get(10).contains("  1: [x] Host - Intro / Abba\n  2: <\n"));
    }

    @Test
    void stopsCountOnlyPlayersOnlineAndPlaying() throws Exception {
        // Guest is unticked and the track plays for Host only; the console stop all then counts 1.
        // Next the track plays for both and the stop menu opens. Guest leaves, then click 5, Stop
        // Selected with both ticked, counts only Host and sends Guest nothing.
        List<String> output = run("/mn play", "click 5", "click 10", "console mn stop all",
                "/mn play", "click 10", "/mn stop", "leave Guest", "click 5");
        assertTrue(output.get(8).contains("[Host] (green) Playing Abba - Intro for 1 player(s)."));
        assertTrue(output.get(9).contains("[console] (green) Stopped Major Note music for 1 player(s)."));
        assertTrue(output.get(14).contains("[Host] (green) Stopped Major Note music for 1 player(s)."));
        assertFalse(output.get(14).contains("[to Guest]"));
    }

    @Test
    void playingListIsSortedByNameIgnoringCase() throws Exception {
        // One track and three players, so buttons 5 to 8 turn pages and 9 is Play. A
        // case-sensitive order would put bob after Host; here bob sits between Alice and Host.
        List<String> output = GameRun.run(game, "join Host", "join bob", "join Alice", "/mn define a Abba Song", "/mn play", "click 9", "/mn stop");
        assertTrue(output.get(7).contains("  1: [x] Alice - Song / Abba\n  2: [x] bob - Song / Abba\n  3: [x] Host - Song / Abba\n"));
    }

    /**
     * Ten tracks and ten players: each list has a second page of one.
     */
    @Test
    void pagesStopAtTheirBoundsAndKeepTicks() throws Exception {
        // P9 is removed below, leaving ten tracks, t0 to t9, and ten players, Host and P0 to P8.
        List<String> lines = new ArrayList<>(List.of("join Host"));
        for (int i = 0; i < 10; i++) {
            GameRun.ogg(game, "t" + i, 5);
            lines.add("join P" + i);
            lines.add("/mn define t" + i + " A" + i + " T");
        }
        lines.remove("join P9");
        // Pages hold nine items. On the first play menu, tracks take 1 to 9, players 10 to 18,
        // page buttons 19 to 22, and Play is 23. Click 11 unticks P0 and 20 opens track page 2,
        // where 12 is next and does nothing and 11 goes back. Then 19 is a back press on page 1,
        // 22 opens player page 2, 13 returns, 11 ticks P0 again, and 23 plays for all ten.
        lines.addAll(List.of("/mn play", "click 11", "click 20", "click 12", "click 11", "click 19", "click 22", "click 13", "click 11",
                "click 23", "/mn stop", "click 1", "click 11", "click 3", "click 2"));
        List<String> output = GameRun.run(game, lines.toArray(String[]::new));
        int play = lines.indexOf("/mn play") + 1;
        assertTrue(output.get(play).contains("  9: A8 - T\n  10: [x] Host\n  11: [x] P0\n"));
        assertTrue(output.get(play + 2).contains("  1: A9 - T\n  2: [x] Host\n  3: [ ] P0\n"));
        assertTrue(output.get(play + 3).contains("  1: A9 - T\n  2: [x] Host\n"));
        assertTrue(output.get(play + 4).contains("  1: > A0 - T\n"));
        assertTrue(output.get(play + 5).contains("  1: > A0 - T\n"));
        assertTrue(output.get(play + 6).contains("  9: A8 - T\n  10: [x] P8\n  11: <\n"));
        assertTrue(output.get(play + 7).contains("  10: [x] Host\n  11: [ ] P0\n"));
        assertTrue(output.get(play + 9).contains("[Host] (green) Playing A0 - T for 10 player(s)."));
        // The stop list puts Host before P0 to P8, and its first page ends with P7 at 9. Click 1
        // unticks Host and 11 shows P8 alone. There, 3 is next and does nothing, and 2 goes back
        // to Host, still unticked.
        int stop = play + 10;
        assertTrue(output.get(stop).contains("  9: [x] P7 - T / A0\n  10: <\n"));
        assertTrue(output.get(stop + 2).contains("  1: [x] P8 - T / A0\n  2: <\n"));
        assertTrue(output.get(stop + 3).contains("  1: [x] P8 - T / A0\n  2: <\n"));
        assertTrue(output.get(stop + 4).contains("  1: [ ] Host - T / A0\n"));
    }
}
