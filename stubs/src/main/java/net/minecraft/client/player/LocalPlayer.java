// Stand-in for the game's LocalPlayer: this client's own player, who sees client messages.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    private final GameProfile gameProfile;

    public LocalPlayer(GameProfile gameProfile) {
        super(gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + gameProfile.getName() + "] " + message);
    }
}
