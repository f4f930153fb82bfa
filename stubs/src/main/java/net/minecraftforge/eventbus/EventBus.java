// Stand-in for Forge's event bus implementation: dispatch by handler parameter type, in priority order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {
    private record Handler(Method method, Class<?> eventType, int priority) {}

    /** Kept sorted by priority; the sort is stable, so registration order holds within a priority. */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /**
     * Only static methods of a class are subscribed here, whereas Forge's register also takes an
     * object and then subscribes that object's instance methods.
     */
    @Override
    public void register(Class<?> target) {
        for (Method m : target.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method must be static with one Event parameter: " + m);
            }
            m.setAccessible(true);
            handlers.add(new Handler(m, m.getParameterTypes()[0], sub.priority().ordinal()));
        }
        handlers.sort(Comparator.comparingInt(Handler::priority));
    }

    /**
     * Unlike Forge's post, which returns whether the event was cancelled, this returns nothing and
     * has no cancellation, so every matching handler runs.
     */
    @Override
    public void post(Event event) {
        for (Handler h : handlers) {
            if (!h.eventType().isInstance(event)) continue;
            try {
                h.method().invoke(null, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException r) throw r;
                if (cause instanceof Error err) throw err;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
