/*
 * Keeps the client's copy of server music in a resource pack under the game directory's
 * resourcepacks folder, and plays it. A received manifest is checked against cached files, and
 * missing ones are requested. Their chunks are gathered, joined in index order, written and
 * hash-checked. finishMusicSync then rewrites sounds.json and pack.mcmeta from the cached .ogg
 * files and, when needed, enables the pack and starts a reload. Plays that arrive while a reload
 * is pending are queued and replayed once it completes, and the playing track is shown in a short
 * sliding overlay.
 */
package org.valnevel.major_note.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.valnevel.major_note.Major_note;
import org.valnevel.major_note.music.MusicTrack;
import org.valnevel.major_note.music.PlayerChoice;
import org.valnevel.major_note.music.PlayingMusicEntry;
import org.valnevel.major_note.network.MajorNoteNetwork;
import org.valnevel.major_note.network.ServerboundRequestMusicTracksPacket;

public final class ClientMajorNote {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Unfinished downloads are keyed by track sha256, so tracks with identical content share one
     * entry; an entry is removed once all its chunks are in.
     */
    private static final Map<String, Download> DOWNLOADS = new HashMap<>();
    /**
     * Tracks asked to play before the pack is usable; drained in order after a reload finishes.
     */
    private static final List<MusicTrack> QUEUED_PLAYS = new ArrayList<>();
    private static MusicTrack nowPlaying;
    private static SoundInstance currentSound;
    private static long nowPlayingStarted;
    /**
     * Epoch millis when the overlay stops drawing; it is 0 after stopMusic.
     */
    private static long nowPlayingUntil;
    /**
     * True from starting a reload until its completion task runs.
     */
    private static boolean resourceReloading;
    /**
     * Set when another reload is asked for while one is running; the completion task then starts
     * one more reload instead of draining the queue.
     */
    private static boolean resourceReloadRequested;
    /**
     * Set by each verified download and cleared by finishMusicSync, so a sync that fetched
     * anything forces a reload to pick up the new sound files.
     */
    private static boolean downloadedDuringSync;

    private ClientMajorNote() {
    }

    public static void openMusicMenu(List<MusicTrack> tracks, List<PlayerChoice> players) {
        Minecraft.m_91087_().m_91152_(new MusicSelectionScreen(tracks, players));
    }

    public static void openStopMusicMenu(List<PlayingMusicEntry> entries) {
        Minecraft.m_91087_().m_91152_(new StopMusicScreen(entries));
    }

    public static void receiveMusicManifest(List<MusicTrack> tracks) {
        // A track counts as missing unless its cached file has the expected size and hash, so a
        // partial or altered file is fetched again.
        List<String> missingFiles = tracks.stream()
                .filter(track -> !isTrackCached(track))
                .map(MusicTrack::fileName)
                .toList();
        // With nothing to fetch the sync completes at once; otherwise only the missing file names
        // are requested.
        if (missingFiles.isEmpty()) {
            finishMusicSync();
            return;
        }
        MajorNoteNetwork.sendToServer(new ServerboundRequestMusicTracksPacket(missingFiles));
    }

    public static void receiveMusicChunk(MusicTrack track, int chunkIndex, int totalChunks, byte[] bytes) {
        // The first chunk fixes totalChunks for the download. Chunks are keyed by index, so a
        // repeated index overwrites rather than counting twice; with totalChunks 3, indices 0, 2,
        // 1 complete the file on the third distinct arrival.
        Download download = DOWNLOADS.computeIfAbsent(track.sha256(), ignored -> new Download(track, totalChunks));
        download.parts.put(chunkIndex, bytes);
        if (download.parts.size() != download.totalChunks) {
            return;
        }
        // Removed before writing, so a failed write or hash mismatch leaves no stale entry and a
        // resent track starts fresh.
        DOWNLOADS.remove(track.sha256());
        try {
            Path soundPath = writeTrack(download);
            // The written bytes must hash to the advertised sha256; a mismatch deletes the file so
            // isTrackCached cannot later accept it.
            if (track.sha256().equals(sha256(soundPath))) {
                downloadedDuringSync = true;
            } else {
                Files.deleteIfExists(soundPath);
                if (Minecraft.m_91087_().f_91074_ != null) {
                    Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Major Note rejected a corrupted music download.")
                            .m_130940_(ChatFormatting.RED), false);
                }
            }
        } catch (IOException exception) {
            Major_note.LOGGER.error("Unable to cache Major Note music", exception);
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Unable to cache Major Note music: " + exception.getMessage())
                        .m_130940_(ChatFormatting.RED), false);
            }
        }
    }

    public static void finishMusicSync() {
        try {
            // Computed before updateSoundsJson, because that call creates sounds.json and would
            // hide that it was missing. A reload is needed when new files were verified, the pack
            // is not yet enabled, or sounds.json did not exist.
            boolean shouldReload = downloadedDuringSync || !isCachePackEnabled() || Files.notExists(soundsJsonFile());
            downloadedDuringSync = false;
            updateSoundsJson();
            if (shouldReload) {
                scheduleResourceReload();
            } else {
                enableCacheResourcePack();
            }
        } catch (IOException exception) {
            Major_note.LOGGER.error("Unable to finish Major Note music sync", exception);
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Unable to finish Major Note music sync: " + exception.getMessage())
                        .m_130940_(ChatFormatting.RED), false);
            }
        }
    }

    public static void playCachedTrack(MusicTrack track) {
        // While a reload is running or pending, the new sounds may not be registered yet, so the
        // play is deferred and replayed by the reload's completion task.
        if (resourceReloading || resourceReloadRequested) {
            QUEUED_PLAYS.add(track);
            return;
        }
        if (Files.notExists(soundFile(track))) {
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Major Note has not finished syncing this track yet. Rejoin or redefine the track to sync it.")
                        .m_130940_(ChatFormatting.YELLOW), false);
            }
            return;
        }
        playTrack(track);
    }

    private static Path writeTrack(Download download) throws IOException {
        MusicTrack track = download.track;
        Path soundPath = soundFile(track);
        // The normalized parent of the target must be exactly the music directory, so a sha256
        // value holding separators or .. is refused before anything is written.
        Path musicDir = soundsDirectory().resolve("music").toAbsolutePath().normalize();
        if (!musicDir.equals(soundPath.toAbsolutePath().normalize().getParent())) {
            throw new IOException("Invalid music track name: " + track.sha256());
        }
        Files.createDirectories(soundPath.getParent());
        // Parts are joined in ascending index order, whatever order they arrived in; for parts of
        // 4, 4 and 2 bytes the buffer is 10 bytes and the offsets are 0, 4 and 8.
        List<Integer> keys = new ArrayList<>(download.parts.keySet());
        keys.sort(Comparator.naturalOrder());
        byte[] allBytes = new byte[(int) keys.stream().mapToLong(partKey -> download.parts.get(partKey).length).sum()];
        int offset = 0;
        for (int key : keys) {
            byte[] part = download.parts.get(key);
            System.arraycopy(part, 0, allBytes, offset, part.length);
            offset += part.length;
        }
        Files.write(soundPath, allBytes);
        return soundPath;
    }

    private static void playTrack(MusicTrack track) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The cache pack is enabled before playing, so the sound id can resolve. A newly enabled
        // pack applies only after a reload, so the play waits in the queue until it ends.
        if (enableCacheResourcePack()) {
            QUEUED_PLAYS.add(track);
            scheduleResourceReload();
            return;
        }
        ResourceLocation id = soundId(track);
        // The previous sound is stopped first, so only one of these tracks plays at a time.
        stopMusic();
        currentSound = new SimpleSoundInstance(id, SoundSource.AMBIENT, 1.0F, 1.0F,
                RandomSource.m_216327_(), false, 0, SoundInstance.Attenuation.NONE,
                0.0, 0.0, 0.0, true);
        minecraft.m_91106_().m_120367_(currentSound);
        nowPlaying = track;
        nowPlayingStarted = System.currentTimeMillis();
        // The overlay shows for 8 seconds from the start of playback, whatever the track length.
        nowPlayingUntil = nowPlayingStarted + 8000L;
    }

    public static void stopMusic() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (currentSound != null) {
            minecraft.m_91106_().m_120399_(currentSound);
            currentSound = null;
        }
        // Clearing nowPlaying also hides the overlay immediately.
        nowPlaying = null;
        nowPlayingUntil = 0L;
    }

    private static void scheduleResourceReload() {
        // The pack is enabled before reloading so the reload includes it.
        enableCacheResourcePack();
        // Only one reload runs at a time; a second request is folded into a flag and handled when
        // the current one completes.
        if (resourceReloading) {
            resourceReloadRequested = true;
            return;
        }
        resourceReloading = true;
        Minecraft minecraft = Minecraft.m_91087_();
        // Completion is passed through execute so the flags and queue are updated through the
        // client's executor.
        minecraft.m_91391_().thenRun(() -> minecraft.execute(() -> {
            resourceReloading = false;
            if (resourceReloadRequested) {
                resourceReloadRequested = false;
                scheduleResourceReload();
                return;
            }
            // The queue is copied and cleared before replaying because playCachedTrack can add to
            // it again, for example when playTrack enables the pack and schedules another reload.
            List<MusicTrack> queued = List.copyOf(QUEUED_PLAYS);
            QUEUED_PLAYS.clear();
            queued.forEach(ClientMajorNote::playCachedTrack);
        }));
    }

    private static void updateSoundsJson() throws IOException {
        Path soundsJson = soundsJsonFile();
        Files.createDirectories(soundsJson.getParent());
        // The file is rebuilt from scratch on each call from whatever .ogg files are present, so
        // deleted files drop out.
        JsonObject root = new JsonObject();
        Path musicDir = soundsDirectory().resolve("music");
        if (Files.isDirectory(musicDir)) {
            try (Stream<Path> files = Files.list(musicDir)) {
                files.filter(path -> path.getFileName().toString().endsWith(".ogg"))
                        .forEach(path -> {
                            String file = path.getFileName().toString();
                            // Strips the .ogg suffix: a file abc.ogg becomes event music.abc
                            // pointing at major_note:music/abc, matching the id soundId builds
                            // from the sha256.
                            String soundName = file.substring(0, file.length() - 4);
                            JsonObject entry = new JsonObject();
                            JsonArray sounds = new JsonArray();
                            JsonObject sound = new JsonObject();
                            sound.addProperty("name", Major_note.MODID + ":music/" + soundName);
                            sound.addProperty("stream", true);
                            sounds.add(sound);
                            entry.add("sounds", sounds);
                            root.add("music." + soundName, entry);
                        });
            }
        }
        Files.writeString(soundsJson, GSON.toJson(root));
        Path packMeta = packRoot().resolve("pack.mcmeta");
        JsonObject pack = new JsonObject();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("pack_format", 15);
        metadata.addProperty("description", "Major Note server music cache");
        pack.add("pack", metadata);
        Files.writeString(packMeta, GSON.toJson(pack));
    }

    private static boolean enableCacheResourcePack() {
        Minecraft minecraft = Minecraft.m_91087_();
        String id = "file/" + packRoot().getFileName();
        // Returns true only when the pack id was newly added and the options saved; callers treat
        // true as needing a reload before the sound resolves.
        if (!minecraft.f_91066_.f_92117_.contains(id)) {
            minecraft.f_91066_.f_92117_.add(id);
            minecraft.f_91066_.m_92169_();
            return true;
        }
        return false;
    }

    private static boolean isCachePackEnabled() {
        return Minecraft.m_91087_().f_91066_.f_92117_.contains("file/" + packRoot().getFileName());
    }

    private static boolean isTrackCached(MusicTrack track) {
        Path file = soundFile(track);
        try {
            // Size is checked before hashing, so a wrong-sized file is rejected without reading
            // it; any IOException counts as not cached.
            return Files.isRegularFile(file)
                    && Files.size(file) == track.size()
                    && track.sha256().equals(sha256(file));
        } catch (IOException exception) {
            return false;
        }
    }

    private static ResourceLocation soundId(MusicTrack track) {
        return new ResourceLocation(Major_note.MODID, "music." + track.sha256());
    }

    private static Path soundFile(MusicTrack track) {
        return soundsDirectory().resolve("music").resolve(track.sha256() + ".ogg");
    }

    private static Path soundsDirectory() {
        return packRoot().resolve("assets").resolve(Major_note.MODID).resolve("sounds");
    }

    private static Path soundsJsonFile() {
        return packRoot().resolve("assets").resolve(Major_note.MODID).resolve("sounds.json");
    }

    private static Path packRoot() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("resourcepacks").resolve("major_note_server_cache");
    }

    private static String sha256(Path file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Reads the whole file into memory and yields lowercase hex, which a track's sha256
            // must equal exactly for the file to be accepted.
            return HexFormat.of().formatHex(digest.digest(Files.readAllBytes(file)));
        } catch (NoSuchAlgorithmException exception) {
            throw new IOException("SHA-256 is unavailable", exception);
        }
    }

    @Mod.EventBusSubscriber(modid = Major_note.MODID, value = Dist.CLIENT)
    public static final class ClientEvents {
        private ClientEvents() {
        }

        @SubscribeEvent
        public static void renderNowPlaying(RenderGuiOverlayEvent.Post event) {
            long now = System.currentTimeMillis();
            if (nowPlaying == null || now > nowPlayingUntil) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            GuiGraphics graphics = event.getGuiGraphics();
            // age and remaining are seconds since the start and until the end. The box fades in
            // over 0.35 s and out over 0.45 s, using the smaller factor; at age 0.175 s appear is
            // 0.5, eased to 0.875, giving a 2 px slide offset and a background alpha of 192.
            float age = (now - nowPlayingStarted) / 1000.0F;
            float remaining = (nowPlayingUntil - now) / 1000.0F;
            float appear = Mth.m_14036_(age / 0.35F, 0.0F, 1.0F);
            float disappear = Mth.m_14036_(remaining / 0.45F, 0.0F, 1.0F);
            float progress = easeOutCubic(Math.min(appear, disappear));
            Component title = Component.m_237113_(nowPlaying.title());
            Component author = Component.m_237113_(nowPlaying.author()).m_130940_(ChatFormatting.GRAY);
            int titleWidth = minecraft.f_91062_.m_92852_(title);
            int authorWidth = minecraft.f_91062_.m_92852_(author);
            int contentWidth = Math.max(titleWidth, authorWidth);
            // The box is at least 126 px wide, otherwise text width plus 42 for the accent bar,
            // note glyph and padding; text 100 px wide gives 142.
            int boxWidth = Math.max(126, contentWidth + 42);
            int boxHeight = 34;
            // Anchored 8 px from the right edge and 84 px above the bottom; while progress is
            // below 1 the box sits up to 22 px further right, so it slides in and out.
            int x = graphics.m_280182_() - boxWidth - 8 + (int) ((1.0F - progress) * 22.0F);
            int y = graphics.m_280206_() - 84;

            // Alpha goes in the top byte of each ARGB color, scaled by progress, so the box and
            // texts fade together.
            graphics.m_280509_(x, y, x + boxWidth, y + boxHeight, ((int) (220.0F * progress) << 24) | 0x101018);
            graphics.m_280509_(x, y, x + 3, y + boxHeight, ((int) (255.0F * progress) << 24) | 0x7DD3FC);
            graphics.m_280614_(minecraft.f_91062_, Component.m_237113_("♪"), x + 12, y + 10, ((int) (255.0F * progress) << 24) | 0x7DD3FC, false);
            graphics.m_280614_(minecraft.f_91062_, title, x + 30, y + 7, ((int) (255.0F * progress) << 24) | 0xFFFFFF, false);
            graphics.m_280614_(minecraft.f_91062_, author, x + 30, y + 19, ((int) (210.0F * progress) << 24) | 0xC8CDD8, false);
        }

        private static float easeOutCubic(float value) {
            // Cubic ease-out, fast at first and slowing near 1; 0 maps to 0 and 1 maps to 1.
            return 1.0F - (float) Math.pow(1.0F - value, 3.0);
        }
    }

    /**
     * Chunks of one track being received, with the chunk count taken from its first chunk.
     */
    private static final class Download {
        private final MusicTrack track;
        private final int totalChunks;
        private final Map<Integer, byte[]> parts = new HashMap<>();

        private Download(MusicTrack track, int totalChunks) {
            this.track = track;
            this.totalChunks = totalChunks;
        }
    }
}
