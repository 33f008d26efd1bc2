// Stand-in for the forge event bus: posts an event to every registered @ForgeSubscribe method that
// takes its type.
package net.minecraftforge.event;

import cpw.mods.fml.common.Loader;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus
{
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    public void register(Object listener)
    {
        listeners.add(listener);
    }

    public boolean post(Event event)
    {
        for (Object listener : listeners)
            for (Method method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(ForgeSubscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event))
                    Loader.invoke(method, listener, event);
        return false;
    }
}
