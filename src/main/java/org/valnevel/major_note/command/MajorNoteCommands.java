/*
 * Registers the /mn command tree, gated by source.m_6761_(2), and handles player login and logout
 * events. define records author and title for an existing .ogg file, then pushes that track's
 * manifest to every listed player. play and stop open client menus by sending a packet to the
 * calling player; stop includes only players who have a track recorded. stop all stops music on
 * the server and reports the count. A joining player receives the full track manifest, and a
 * leaving player's playing record is dropped.
 */
package org.valnevel.major_note.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.valnevel.major_note.Major_note;
import org.valnevel.major_note.music.ActiveMusicManager;
import org.valnevel.major_note.music.PlayerChoice;
import org.valnevel.major_note.music.ServerMusicLibrary;
import org.valnevel.major_note.network.ClientboundOpenMusicMenuPacket;
import org.valnevel.major_note.network.ClientboundOpenStopMusicMenuPacket;
import org.valnevel.major_note.network.MajorNoteNetwork;

@Mod.EventBusSubscriber(modid = Major_note.MODID)
public final class MajorNoteCommands {
    private MajorNoteCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The tree is mn define <filename> <author> <title>, mn play, mn stop and mn stop all.
        // filename must be a single word, while author and title accept quoted strings, so they
        // may contain spaces.
        event.getDispatcher().register(Commands.m_82127_("mn")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("define")
                        .then(Commands.m_82129_("filename", StringArgumentType.word())
                                .then(Commands.m_82129_("author", StringArgumentType.string())
                                        .then(Commands.m_82129_("title", StringArgumentType.string())
                                                .executes(MajorNoteCommands::define)))))
                .then(Commands.m_82127_("play")
                        .executes(MajorNoteCommands::openPlayMenu))
                .then(Commands.m_82127_("stop")
                        .executes(MajorNoteCommands::openStopMenu)
                        .then(Commands.m_82127_("all")
                                .executes(MajorNoteCommands::stopAll))));
    }

    /**
     * Returns 1 on success. It returns 0 when the name is rejected, the file is missing or the
     * definitions cannot be read or written, and the exception message is then sent to the source
     * in red.
     */
    private static int define(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        String fileName = StringArgumentType.getString(context, "filename");
        String author = StringArgumentType.getString(context, "author");
        String title = StringArgumentType.getString(context, "title");
        try {
            ServerMusicLibrary.define(source.m_81377_(), fileName, author, title);
            // findTrack rescans the folder and hashes every file. If the file vanished in the
            // meantime, no announcement goes out, but success is still reported.
            ServerMusicLibrary.findTrack(source.m_81377_(), fileName)
                    .ifPresent(track -> ServerMusicLibrary.announceTrack(source.m_81377_(), track));
            source.m_288197_(() -> Component.m_237113_("Defined " + fileName + ".ogg as " + author + " - " + title)
                    .m_130940_(ChatFormatting.GREEN), true);
            return 1;
        } catch (IllegalArgumentException | IOException exception) {
            source.m_81352_(Component.m_237113_(exception.getMessage()).m_130940_(ChatFormatting.RED));
            return 0;
        }
    }

    private static int openPlayMenu(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // A source that is not a player gets an error and result 0, since there is no client to
        // open the menu on.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Only a player can open the Major Note menu."));
            return 0;
        }
        // Every player in the server's player list, including the caller, is offered as a target
        // as a UUID and name pair.
        List<PlayerChoice> players = source.m_81377_().m_6846_().m_11314_().stream()
                .map(serverPlayer -> new PlayerChoice(serverPlayer.m_20148_(), serverPlayer.m_36316_().getName()))
                .toList();
        // availableTracks re-reads the definitions and hashes every listed file on each call, so
        // each menu open performs a full folder scan.
        MajorNoteNetwork.sendToPlayer(player, new ClientboundOpenMusicMenuPacket(ServerMusicLibrary.availableTracks(source.m_81377_()), players));
        return 1;
    }

    private static int openStopMenu(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            // Only the stop all form works without a player, so the error points console users to
            // it.
            source.m_81352_(Component.m_237113_("Use /mn stop all from the console, or run /mn stop as a player to open the menu."));
            return 0;
        }
        // The menu lists only players who are in the player list and have a recorded track, sorted
        // by name.
        MajorNoteNetwork.sendToPlayer(player, new ClientboundOpenStopMusicMenuPacket(ActiveMusicManager.entries(source.m_81377_().m_6846_().m_11314_())));
        return 1;
    }

    private static int stopAll(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Needs no player, so it runs from the console too. The result is the number of players
        // that actually had music, which is 0 when nothing was playing.
        int stopped = ActiveMusicManager.stopAll(source.m_81377_().m_6846_().m_11314_());
        source.m_288197_(() -> Component.m_237113_("Stopped Major Note music for " + stopped + " player(s).").m_130940_(ChatFormatting.GREEN), true);
        return stopped;
    }

    @SubscribeEvent
    public static void syncMusicOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The joining player is sent a manifest of every track that has both a definition and a
        // regular file on disk.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerMusicLibrary.syncAvailableTracks(player.f_8924_, player);
        }
    }

    @SubscribeEvent
    public static void clearMusicOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Drops the player's entry so the map does not keep UUIDs of players who have left.
            ActiveMusicManager.clear(player);
        }
    }
}
