// Stand-in for Forge's IEventBus: listeners by event type, and the posting of events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A Class registers its static @SubscribeEvent methods; any other object its instance ones.
     */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /**
     * Calls each listener that takes the event's type, in the order they were added.
     */
    void post(Event event);
}
