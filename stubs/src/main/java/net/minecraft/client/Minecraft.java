// Stand-in for the game's client: its game directory, options, player, screen, sounds and resource reloads.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;

public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    private final SoundManager soundManager = new SoundManager();
    private final MinecraftServer singleplayerServer;
    private final List<CompletableFuture<Void>> pendingReloads = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private Screen screen;

    /**
     * Starts with the resource packs that the options select, as the game loads them at start.
     */
    public Minecraft(File gameDirectory, MinecraftServer singleplayerServer) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(gameDirectory.toPath());
        this.singleplayerServer = singleplayerServer;
        soundManager.reload(selectedPacks());
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * A screen is initialised at the GUI size; null closes the open one.
     */
    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    /**
     * The reload is done on the next tick; the future completes then.
     */
    public CompletableFuture<Void> m_91391_() {
        System.out.println("[client] Reloading resources with packs " + f_91066_.f_92117_);
        CompletableFuture<Void> reload = new CompletableFuture<>();
        pendingReloads.add(reload);
        return reload;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Finishes the pending reloads and runs the queued tasks, and those that they queue.
     */
    public void runTick() {
        while (!pendingReloads.isEmpty() || !tasks.isEmpty()) {
            List<CompletableFuture<Void>> reloads = List.copyOf(pendingReloads);
            pendingReloads.clear();
            for (CompletableFuture<Void> reload : reloads) {
                soundManager.reload(selectedPacks());
                reload.complete(null);
            }
            List<Runnable> queued = List.copyOf(tasks);
            tasks.clear();
            queued.forEach(Runnable::run);
        }
    }

    /**
     * "file/NAME" is the folder resourcepacks/NAME, a pack only when it holds pack.mcmeta.
     */
    private List<Path> selectedPacks() {
        return f_91066_.f_92117_.stream()
                .filter(id -> id.startsWith("file/"))
                .map(id -> f_91069_.toPath().resolve("resourcepacks").resolve(id.substring(5)))
                .filter(pack -> Files.isRegularFile(pack.resolve("pack.mcmeta")))
                .toList();
    }
}
