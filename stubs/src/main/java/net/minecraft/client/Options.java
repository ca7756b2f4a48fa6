// Stand-in for the game's Options: the selected resource packs, kept in options.txt.
package net.minecraft.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    private static final Gson GSON = new Gson();
    private static final String RESOURCE_PACKS = "resourcePacks:";
    public final List<String> f_92117_ = new ArrayList<>(List.of("vanilla"));
    private final Path file;

    public Options(Path gameDirectory) {
        this.file = gameDirectory.resolve("options.txt");
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    if (line.startsWith(RESOURCE_PACKS)) {
                        f_92117_.clear();
                        f_92117_.addAll(GSON.fromJson(line.substring(RESOURCE_PACKS.length()), new TypeToken<List<String>>() {
                        }.getType()));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public void m_92169_() {
        try {
            Files.createDirectories(file.getParent());
            // Rewrites the file with only the resourcePacks line, where the game's save writes
            // every option.
            Files.writeString(file, RESOURCE_PACKS + GSON.toJson(f_92117_) + System.lineSeparator());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
