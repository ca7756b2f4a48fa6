// Stand-in for Forge's NetworkEvent: the context a received message is handled in.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    public static class Context {
        private final ServerPlayer sender;

        /**
         * The sender is the player who sent a message to the server, and null on a client.
         */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /**
         * The stand-in game handles messages on its one thread, so the work runs at once.
         */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        /**
         * Nothing waits on the flag: the stand-in handles each message at once.
         */
        public void setPacketHandled(boolean packetHandled) {
        }

        public ServerPlayer getSender() {
            return sender;
        }
    }
}
