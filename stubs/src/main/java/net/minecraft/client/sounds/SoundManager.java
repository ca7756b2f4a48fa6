// Stand-in for the game's SoundManager: resolves sound events from the loaded packs and keeps what plays.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final Map<ResourceLocation, Path> sounds = new HashMap<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    /**
     * Reads assets/NAMESPACE/sounds.json of each pack: event "music.x" with sound "ns:music/x" is
     * the file assets/ns/sounds/music/x.ogg.
     */
    public void reload(List<Path> packs) {
        sounds.clear();
        for (Path pack : packs) {
            try (Stream<Path> namespaces = Files.isDirectory(pack.resolve("assets")) ? Files.list(pack.resolve("assets")) : Stream.empty()) {
                for (Path namespace : namespaces.toList()) {
                    Path soundsJson = namespace.resolve("sounds.json");
                    if (!Files.isRegularFile(soundsJson)) {
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> event : JsonParser.parseString(Files.readString(soundsJson)).getAsJsonObject().entrySet()) {
                        // Only the first entry of each event's sounds list is kept, where the game
                        // keeps them all and picks one by weight.
                        String[] name = event.getValue().getAsJsonObject().getAsJsonArray("sounds").get(0).getAsJsonObject().get("name").getAsString().split(":", 2);
                        // A later pack's event replaces an earlier one whole, where the game adds
                        // to it unless the entry sets replace.
                        sounds.put(new ResourceLocation(namespace.getFileName().toString(), event.getKey()),
                                pack.resolve("assets").resolve(name[0]).resolve("sounds").resolve(name[1] + ".ogg"));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    public void m_120367_(SoundInstance sound) {
        Path file = sounds.get(sound.getLocation());
        if (file == null || !Files.isRegularFile(file)) {
            System.out.println("[sound] Unable to play unknown sound " + sound.getLocation());
            return;
        }
        playing.add(sound);
        System.out.println("[sound] Playing " + sound);
    }

    public void m_120399_(SoundInstance sound) {
        if (playing.remove(sound)) {
            System.out.println("[sound] Stopped " + sound.getLocation());
        }
    }
}
