// Stand-in for Forge's IEventBus: posts events to the static @SubscribeEvent handlers of registered classes.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** Registers every static @SubscribeEvent method of the class. */
    void register(Class<?> target);

    /** Calls each handler whose parameter type accepts the event, HIGHEST priority first. */
    void post(Event event);
}
