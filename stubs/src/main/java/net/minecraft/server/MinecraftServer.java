// Stand-in for the game's integrated server: its players, its commands and the player who hosts it.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private GameProfile singleplayerOwner;

    public PlayerList m_6846_() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void setSingleplayerOwner(GameProfile owner) {
        this.singleplayerOwner = owner;
    }

    /**
     * Only the host's client runs in this process; every other player's client is elsewhere.
     */
    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerOwner != null && singleplayerOwner.getId().equals(profile.getId());
    }
}
