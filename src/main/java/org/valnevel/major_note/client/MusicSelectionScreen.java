/*
 * Lets the user pick one track and any set of players, then sends the choice to the server. Tracks
 * and players are shown in two side-by-side columns of nine per page. The widget-building override
 * rebuilds both columns on every page change. selectedPlayers keeps checkbox states across pages,
 * because the visible checkbox states are copied back into it before each rebuild and before
 * sending.
 */
package org.valnevel.major_note.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.valnevel.major_note.music.MusicTrack;
import org.valnevel.major_note.music.PlayerChoice;
import org.valnevel.major_note.network.MajorNoteNetwork;
import org.valnevel.major_note.network.ServerboundPlayMusicPacket;

public class MusicSelectionScreen extends Screen {
    private static final int PAGE_SIZE = 9;

    private final List<MusicTrack> tracks;
    private final List<PlayerChoice> players;
    private final Set<UUID> selectedPlayers = new HashSet<>();
    private final List<Button> trackButtons = new ArrayList<>();
    private final Map<UUID, Checkbox> visiblePlayerCheckboxes = new HashMap<>();

    private MusicTrack selectedTrack;
    private int trackPage;
    private int playerPage;

    protected MusicSelectionScreen(List<MusicTrack> tracks, List<PlayerChoice> players) {
        super(Component.m_237113_("Major Note"));
        this.tracks = tracks;
        this.players = players;
        // Every offered player starts selected, and the first track is preselected when any exist.
        this.players.forEach(player -> selectedPlayers.add(player.uuid()));
        if (!tracks.isEmpty()) {
            selectedTrack = tracks.get(0);
        }
    }

    @Override
    protected void m_7856_() {
        // Must run before the checkboxes are cleared, otherwise changes made on the page being
        // left would be lost.
        saveVisiblePlayerSelections();
        this.trackButtons.clear();
        this.visiblePlayerCheckboxes.clear();

        // Panel width is at most 520 and leaves 20 px on each side; at screen width 300 it is 260,
        // left is 20, each column is 122 wide and the player column starts at 158.
        int panelWidth = Math.min(520, this.f_96543_ - 40);
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = 42;
        int trackColumnWidth = panelWidth / 2 - 8;
        int playerColumnX = left + panelWidth / 2 + 8;

        // Shows items from trackPage*9 up to the end of the list; page 1 of 12 tracks covers
        // indices 9 to 11, laid out 24 px apart.
        int trackStart = this.trackPage * PAGE_SIZE;
        int trackEnd = Math.min(this.tracks.size(), trackStart + PAGE_SIZE);
        for (int i = trackStart; i < trackEnd; i++) {
            MusicTrack track = this.tracks.get(i);
            // Selecting a track only relabels the existing buttons rather than rebuilding the
            // screen.
            Button button = Button.m_253074_(trackLabel(track), pressed -> {
                        this.selectedTrack = track;
                        refreshTrackButtons();
                    })
                    .m_252987_(left, top + (i - trackStart) * 24, trackColumnWidth, 20)
                    .m_253136_();
            this.trackButtons.add(button);
            m_142416_(button);
        }
        refreshTrackButtons();

        int playerStart = this.playerPage * PAGE_SIZE;
        int playerEnd = Math.min(this.players.size(), playerStart + PAGE_SIZE);
        for (int i = playerStart; i < playerEnd; i++) {
            PlayerChoice player = this.players.get(i);
            Checkbox checkbox = new Checkbox(playerColumnX, top + (i - playerStart) * 24, trackColumnWidth, 20,
                    Component.m_237113_(player.name()), this.selectedPlayers.contains(player.uuid()));
            checkbox.f_93623_ = true;
            this.visiblePlayerCheckboxes.put(player.uuid(), checkbox);
            m_142416_(checkbox);
        }

        m_142416_(Button.m_253074_(Component.m_237113_("<"), pressed -> {
                    this.trackPage = Math.max(0, this.trackPage - 1);
                    m_232761_();
                })
                .m_252987_(left, this.f_96544_ - 58, 24, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), pressed -> {
                    // Paging is clamped between 0 and maxPage, so pressing a button on an edge
                    // page leaves the page unchanged before m_232761_ is called.
                    this.trackPage = Math.min(maxPage(this.tracks.size()), this.trackPage + 1);
                    m_232761_();
                })
                .m_252987_(left + 30, this.f_96544_ - 58, 24, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("<"), pressed -> {
                    this.playerPage = Math.max(0, this.playerPage - 1);
                    m_232761_();
                })
                .m_252987_(playerColumnX, this.f_96544_ - 58, 24, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), pressed -> {
                    this.playerPage = Math.min(maxPage(this.players.size()), this.playerPage + 1);
                    m_232761_();
                })
                .m_252987_(playerColumnX + 30, this.f_96544_ - 58, 24, 20)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Play"), pressed -> confirm())
                .m_252987_(left + panelWidth - 154, this.f_96544_ - 34, 72, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), pressed -> m_7379_())
                .m_252987_(left + panelWidth - 76, this.f_96544_ - 34, 72, 20)
                .m_253136_());
    }

    private void refreshTrackButtons() {
        for (int i = 0; i < this.trackButtons.size(); i++) {
            Button button = this.trackButtons.get(i);
            // Relies on trackButtons holding exactly the current page's buttons in display order,
            // so button i maps to track trackPage*9+i.
            button.m_93666_(trackLabel(this.tracks.get(this.trackPage * PAGE_SIZE + i)));
            button.f_93623_ = true;
        }
    }

    private Component trackLabel(MusicTrack track) {
        // The selected track is marked with a leading > in its label.
        String prefix = track.equals(this.selectedTrack) ? "> " : "";
        return Component.m_237113_(prefix + track.author() + " - " + track.title());
    }

    private void confirm() {
        saveVisiblePlayerSelections();
        // Nothing is sent without a track and at least one player, but the screen closes either
        // way. Players selected on pages not currently shown are included.
        if (this.selectedTrack != null && !this.selectedPlayers.isEmpty()) {
            MajorNoteNetwork.sendToServer(new ServerboundPlayMusicPacket(this.selectedTrack.fileName(), List.copyOf(this.selectedPlayers)));
        }
        m_7379_();
    }

    private void saveVisiblePlayerSelections() {
        this.visiblePlayerCheckboxes.forEach((uuid, checkbox) -> {
            if (checkbox.m_93840_()) {
                this.selectedPlayers.add(uuid);
            } else {
                this.selectedPlayers.remove(uuid);
            }
        });
    }

    private int maxPage(int size) {
        // Integer division gives the last page index: 9 items give 0 and 10 give 1, and 0 items
        // also give 0 because -1/9 is 0 in Java.
        return Math.max(0, (size - 1) / PAGE_SIZE);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFFFF);

        // Uses the same panel arithmetic as the widget layout so the headings line up with the
        // columns.
        int panelWidth = Math.min(520, this.f_96543_ - 40);
        int left = (this.f_96543_ - panelWidth) / 2;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Tracks"), left, 30, 0xFFAAAAAA, false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Players"), left + panelWidth / 2 + 8, 30, 0xFFAAAAAA, false);

        if (this.tracks.isEmpty()) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_("No defined .ogg tracks found on the server."), this.f_96543_ / 2, this.f_96544_ / 2, 0xFFFF7777);
        }

        // Called last so the widgets are drawn over the headings and the empty-list message.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
