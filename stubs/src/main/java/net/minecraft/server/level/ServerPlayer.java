// Stand-in for the game's ServerPlayer: a player on the server, with a name and permission level.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    public final MinecraftServer f_8924_;
    private final GameProfile gameProfile;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        super(gameProfile.getId());
        this.f_8924_ = server;
        this.gameProfile = gameProfile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /**
     * The message reaches the player's chat, which the stand-in game prints with their name.
     */
    public void m_213846_(Component message) {
        System.out.println("[" + gameProfile.getName() + "] " + message);
    }
}
