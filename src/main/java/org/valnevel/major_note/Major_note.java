/*
 * Boots the mod: the constructor adds a common-setup listener on the mod bus, subscribes this
 * instance to the Forge bus for server start, and ensures the music folder exists right away.
 * Common setup queues network registration, and server start ensures the folder again.
 */
package org.valnevel.major_note;

import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.valnevel.major_note.music.ServerMusicLibrary;
import org.valnevel.major_note.network.MajorNoteNetwork;
import org.slf4j.Logger;

@Mod(Major_note.MODID)
public class Major_note {
    public static final String MODID = "major_note";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Major_note() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(this);
        createMusicFolder();
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers registration until parallel setup hands control back to the main
        // thread.
        event.enqueueWork(MajorNoteNetwork::register);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        createMusicFolder();
    }

    /**
     * IOException is logged, not thrown, so a folder that cannot be made never stops mod loading
     * or server start.
     */
    private void createMusicFolder() {
        try {
            ServerMusicLibrary.ensureCreated();
            LOGGER.info("Major Note music folder: {}", ServerMusicLibrary.musicDirectory().toAbsolutePath());
        } catch (IOException exception) {
            LOGGER.error("Unable to create Major Note music folder", exception);
        }
    }
}
