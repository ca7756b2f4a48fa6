/*
 * Client screen that lists players with music recorded as playing, one checkbox row per entry and
 * nine rows per page, and sends a stop request to the server. Every entry starts selected.
 * selectedPlayers keeps the choice across page changes, while visibleCheckboxes holds only the
 * current page's rows; those rows are folded back into the selection before each rebuild and
 * before sending. Stop Selected sends the selected UUIDs and Stop All sends a flag with an empty
 * list. Each of the three bottom buttons then calls m_7379_.
 */
package org.valnevel.major_note.client;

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

import org.valnevel.major_note.music.PlayingMusicEntry;
import org.valnevel.major_note.network.MajorNoteNetwork;
import org.valnevel.major_note.network.ServerboundStopMusicPacket;

public class StopMusicScreen extends Screen {
    private static final int PAGE_SIZE = 9;
    private final List<PlayingMusicEntry> entries;
    /**
     * UUIDs chosen for stopping, including ones on pages not currently shown; the constructor
     * seeds it with every entry, so by default everyone is stopped.
     */
    private final Set<UUID> selectedPlayers = new HashSet<>();
    /**
     * Maps the UUID of each row on the current page to its checkbox; it is emptied and refilled on
     * each call to m_7856_.
     */
    private final Map<UUID, Checkbox> visibleCheckboxes = new HashMap<>();
    /**
     * Zero-based page index; the < button floors it at 0 and the > button caps it at maxPage.
     */
    private int page;

    protected StopMusicScreen(List<PlayingMusicEntry> entries) {
        super(Component.m_237113_("Major Note - Stop Music"));
        this.entries = entries;
        entries.forEach(entry -> selectedPlayers.add(entry.player().uuid()));
    }

    @Override
    protected void m_7856_() {
        // Must run before the clear below, otherwise ticks changed on the previous page would be
        // lost when the rows are recreated.
        saveVisibleSelections();
        visibleCheckboxes.clear();
        // The panel is at most 560 wide and leaves at least 20 on each side; a width of 400 gives
        // a panel 360 wide starting at 20.
        int panelWidth = Math.min(560, this.f_96543_ - 40);
        int left = (this.f_96543_ - panelWidth) / 2;
        int top = 42;
        // With 20 entries, page 1 shows indexes 9 to 17 and page 2 shows only 18 and 19, because
        // end is clamped to the list size.
        int start = page * PAGE_SIZE;
        int end = Math.min(entries.size(), start + PAGE_SIZE);

        for (int i = start; i < end; i++) {
            PlayingMusicEntry entry = entries.get(i);
            Component label = Component.m_237113_(entry.player().name() + " - " + entry.track().title() + " / " + entry.track().author());
            // Rows are stacked 24 apart starting at 42, and each checkbox starts from the saved
            // selection rather than a default.
            Checkbox checkbox = new Checkbox(left, top + (i - start) * 24, panelWidth, 20, label, selectedPlayers.contains(entry.player().uuid()));
            visibleCheckboxes.put(entry.player().uuid(), checkbox);
            m_142416_(checkbox);
        }

        m_142416_(Button.m_253074_(Component.m_237113_("<"), ignored -> {
            page = Math.max(0, page - 1);
            m_232761_();
        }).m_252987_(left, this.f_96544_ - 58, 24, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), ignored -> {
            // Clamping to maxPage stops paging past the last entry; with an empty list both arrows
            // leave page at 0.
            page = Math.min(maxPage(entries.size()), page + 1);
            m_232761_();
        }).m_252987_(left + 30, this.f_96544_ - 58, 24, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Stop Selected"), ignored -> stopSelected())
                .m_252987_(left + panelWidth - 246, this.f_96544_ - 34, 104, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Stop All"), ignored -> {
            // The true flag with an empty list asks the server to stop everyone, so the checkboxes
            // are ignored here.
            MajorNoteNetwork.sendToServer(new ServerboundStopMusicPacket(true, List.of()));
            m_7379_();
        }).m_252987_(left + panelWidth - 136, this.f_96544_ - 34, 62, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), ignored -> m_7379_())
                .m_252987_(left + panelWidth - 68, this.f_96544_ - 34, 62, 20).m_253136_());
    }

    private void stopSelected() {
        saveVisibleSelections();
        // The selection is copied into an immutable list; if nothing is ticked, an empty list is
        // sent.
        MajorNoteNetwork.sendToServer(new ServerboundStopMusicPacket(false, List.copyOf(selectedPlayers)));
        m_7379_();
    }

    // Checkboxes are recreated on every rebuild, so their state is copied into the selection first.
    private void saveVisibleSelections() {
        visibleCheckboxes.forEach((uuid, checkbox) -> {
            if (checkbox.m_93840_()) {
                selectedPlayers.add(uuid);
            } else {
                selectedPlayers.remove(uuid);
            }
        });
    }

    private int maxPage(int size) {
        // Integer division gives the last zero-based page: 9 entries give 0 and 10 give 1; 0
        // entries give (0-1)/9, which truncates to 0.
        return Math.max(0, (size - 1) / PAGE_SIZE);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFFFF);
        // An empty list draws a centred grey notice below the title in place of rows.
        if (entries.isEmpty()) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_("No Major Note music is currently playing."), this.f_96543_ / 2, this.f_96544_ / 2, 0xFFAAAAAA);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
