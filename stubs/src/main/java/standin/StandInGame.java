// Stand-in game: a client with its integrated server, as in single player, that loads the mod as the loader does and runs typed lines.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;

/**
 * Lines: join NAME [LEVEL], leave NAME, /COMMAND (as this game's player), console COMMAND,
 * click N (widget N of the open screen), hud, quit. What a player would see is printed.
 */
public final class StandInGame {
    private final MinecraftServer server = new MinecraftServer();
    private final Minecraft minecraft;

    public StandInGame(Path gameDirectory) {
        FMLPaths.loadAbsolutePaths(gameDirectory);
        minecraft = new Minecraft(FMLPaths.GAMEDIR.get().toFile(), server);
    }

    public static void main(String[] args) throws Exception {
        // The game shows the mods' INFO logs, whatever level a quiet Maven has set for its own.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        StandInGame game = new StandInGame(Path.of(args.length > 0 ? args[0] : "run"));
        game.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A prompt at the start of a line marks where the output of each typed line begins.
        System.out.print("> ");
        for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
            game.handle(line.trim());
            System.out.print("> ");
        }
    }

    /**
     * Loads the mod from the folder that holds META-INF/mods.toml, as the loader does: constructs
     * the @Mod class, registers the client and common subscribers on the game's bus and posts
     * common setup on the mod's bus. Then the integrated server starts.
     */
    public void start() throws Exception {
        // Classes are found by walking the folder two levels above mods.toml, so that resource
        // must lie in a directory and not in a jar, whereas Forge also reads mods from jars.
        Path modRoot = Path.of(StandInGame.class.getClassLoader().getResource("META-INF/mods.toml").toURI()).getParent().getParent();
        List<Class<?>> classes;
        try (Stream<Path> files = Files.walk(modRoot)) {
            classes = files.filter(file -> file.toString().endsWith(".class")).<Class<?>>map(file -> load(modRoot, file)).toList();
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                System.out.println("[loader] Loading mod " + type.getAnnotation(Mod.class).value());
                type.getConstructor().newInstance();
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                // Every client subscriber goes on the game bus here; Forge sends a subscriber
                // whose bus is MOD to the mod's bus instead.
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        // Forge also posts client setup and other lifecycle events on the mod bus; here only
        // common setup is posted.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        NetworkRegistry.channels().forEach(channel -> System.out.println("[loader] Channel " + channel));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // The game registers commands while loading server resources, before ServerStartingEvent;
        // here they are registered after it.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
    }

    private static Class<?> load(Path root, Path file) {
        String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
        try {
            return Class.forName(name.substring(0, name.length() - ".class".length()), false, StandInGame.class.getClassLoader());
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public MinecraftServer server() {
        return server;
    }

    /**
     * Runs one line, then the client's tick, then prints the open screen.
     */
    public void handle(String line) {
        String[] words = line.split(" +");
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 4);
        } else if (words[0].equals("leave") && words.length > 1) {
            ServerPlayer player = player(words[1]);
            if (player != null) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                server.m_6846_().m_11314_().remove(player);
                System.out.println("[game] " + words[1] + " left the game");
            }
        } else if (line.startsWith("/")) {
            ServerPlayer host = minecraft.f_91074_ == null ? null : server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
            if (host == null) {
                System.out.println("[game] No player of this game is online: join first");
            } else {
                command(new CommandSourceStack(server, host, host.getPermissionLevel()), line.substring(1));
            }
        } else if (words[0].equals("console") && words.length > 1) {
            command(new CommandSourceStack(server, null, 4), line.substring("console ".length()));
        } else if (words[0].equals("click") && words.length > 1) {
            click(Integer.parseInt(words[1]));
        } else if (words[0].equals("hud")) {
            GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
            // The game posts Pre and Post for every overlay each frame; here one Post is posted,
            // only when hud is typed.
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics));
            System.out.println("[hud] " + String.join(" | ", graphics.strings()));
        } else if (!line.isEmpty()) {
            System.out.println("[game] Unknown line; use join NAME [LEVEL], leave NAME, /COMMAND, console COMMAND, click N, hud or quit");
        }
        // One client tick runs per typed line, whereas the game ticks twenty times a second.
        minecraft.runTick();
        printScreen();
    }

    /**
     * The first player to join is this game's own player; the others' clients run elsewhere.
     */
    private void join(String name, int level) {
        if (player(name) != null) {
            System.out.println("[game] " + name + " is already online");
            return;
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (minecraft.f_91074_ == null) {
            server.setSingleplayerOwner(profile);
            minecraft.f_91074_ = new LocalPlayer(profile);
        }
        ServerPlayer player = new ServerPlayer(server, profile, level);
        server.m_6846_().m_11314_().add(player);
        System.out.println("[game] " + name + " joined the game");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private ServerPlayer player(String name) {
        return server.m_6846_().m_11314_().stream().filter(player -> player.m_36316_().getName().equals(name)).findFirst().orElse(null);
    }

    private void command(CommandSourceStack source, String command) {
        try {
            server.getDispatcher().execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_(exception.getMessage()));
        }
    }

    private void click(int number) {
        Screen screen = minecraft.getScreen();
        if (screen == null || number < 1 || number > screen.widgets().size() || !screen.widgets().get(number - 1).f_93623_) {
            System.out.println("[game] No active widget " + number + " on the screen");
        } else {
            screen.widgets().get(number - 1).onPress();
        }
    }

    private void printScreen() {
        Screen screen = minecraft.getScreen();
        if (screen == null) {
            return;
        }
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.m_88315_(graphics, 0, 0, 0.0F);
        System.out.println("[screen] " + String.join(" | ", graphics.strings()));
        List<AbstractWidget> widgets = screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            String tick = widgets.get(i) instanceof Checkbox checkbox ? (checkbox.m_93840_() ? "[x] " : "[ ] ") : "";
            System.out.println("  " + (i + 1) + ": " + tick + widgets.get(i).getMessage().getString());
        }
    }
}
