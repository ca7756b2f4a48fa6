// Stand-in for Forge's SimpleChannel: numbered messages, written to bytes and read back on the other side.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final String protocolVersion;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    /**
     * The host's client is in this process and handles the message; for any other player the
     * message is printed as "[to NAME] " and what their client would decode.
     */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer player = target.player();
        Object decoded = transfer(message, NetworkDirection.PLAY_TO_CLIENT);
        if (player.f_8924_.isSingleplayerOwner(player.m_36316_())) {
            handle(decoded, new NetworkEvent.Context(null));
        } else {
            System.out.println("[to " + player.m_36316_().getName() + "] " + describe(decoded));
        }
    }

    /**
     * The message reaches the integrated server from the host's player.
     */
    public void sendToServer(Object message) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without an integrated server or a local player this fails here, whereas Forge sends to
        // whatever server the client is connected to.
        ServerPlayer sender = minecraft.getSingleplayerServer().m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
        handle(transfer(message, NetworkDirection.PLAY_TO_SERVER), new NetworkEvent.Context(sender));
    }

    /**
     * Writes the message's id and fields with its encoder and reads them back with the decoder
     * of the id found on the wire.
     */
    @SuppressWarnings("unchecked")
    private <M> Object transfer(M message, NetworkDirection direction) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null || sent.direction != direction) {
            throw new IllegalArgumentException("No " + direction + " message " + message.getClass().getName() + " on channel " + name);
        }
        ByteBuf bytes = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        buf.m_130130_(sent.id);
        sent.encoder.accept(message, buf);
        return byId.get(buf.m_130242_()).decoder.apply(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(M message, NetworkEvent.Context context) {
        ((Message<M>) byType.get(message.getClass())).consumer.accept(message, () -> context);
    }

    /**
     * Records are shown with their fields, byte arrays by their length.
     */
    private static String describe(Object value) {
        if (value instanceof byte[] bytes) {
            return bytes.length + " bytes";
        }
        if (value instanceof List<?> list) {
            return list.stream().map(SimpleChannel::describe).collect(Collectors.joining(", ", "[", "]"));
        }
        if (value instanceof Record record) {
            return Arrays.stream(record.getClass().getRecordComponents())
                    .map(component -> component.getName() + "=" + describe(read(component, record)))
                    .collect(Collectors.joining(", ", record.getClass().getSimpleName() + "[", "]"));
        }
        return String.valueOf(value);
    }

    private static Object read(RecordComponent component, Record record) {
        try {
            return component.getAccessor().invoke(record);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public String toString() {
        return name + " (protocol " + protocolVersion + ", " + byId.size() + " messages)";
    }

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * Forge runs this consumer on the main thread through enqueueWork and marks the packet
         * handled; here it is stored as given and called at once from send or sendToServer.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (byId.containsKey(id)) {
                throw new IllegalStateException("Message id " + id + " is taken on channel " + name);
            }
            Message<M> message = new Message<>(id, direction, encoder, decoder, consumer);
            byType.put(type, message);
            byId.put(id, message);
        }
    }
}
