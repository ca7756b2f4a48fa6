// Stand-in for Forge's NetworkRegistry: builds named channels and keeps those registered.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {
    }

    public static List<SimpleChannel> channels() {
        return CHANNELS;
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> protocolVersion;
        private Predicate<String> clientAcceptedVersions;
        private Predicate<String> serverAcceptedVersions;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAcceptedVersions = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAcceptedVersions = accepted;
            return this;
        }

        /**
         * Client and server are this one process, so each side is offered the version that the
         * other side sends, and a version that either refuses leaves the channel unregistered.
         */
        public SimpleChannel simpleChannel() {
            String version = protocolVersion.get();
            if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
                throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version);
            }
            SimpleChannel channel = new SimpleChannel(name, version);
            // A name used twice adds a second channel here, whereas Forge refuses a channel name
            // that is already registered.
            CHANNELS.add(channel);
            return channel;
        }
    }
}
