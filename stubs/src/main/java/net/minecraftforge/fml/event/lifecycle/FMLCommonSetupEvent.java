// Stand-in for Forge's FMLCommonSetupEvent: the setup phase on both sides.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /**
     * The stand-in loader runs setup on its one thread, so the work runs at once.
     */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
