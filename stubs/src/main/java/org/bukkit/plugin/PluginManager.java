// Stand-in for the Bukkit API (no registry serves it): registers listeners and hands them events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Unlike Bukkit, which records each handler's plugin and refuses a disabled one, this stub ignores
 * the plugin argument and finds only public handler methods.
 */
public class PluginManager
{
	private final List<Method> handlers = new ArrayList<Method>();
	private final Map<Method, Listener> listeners = new HashMap<Method, Listener>();

	public void registerEvents(Listener listener, Plugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class))
			{
				handlers.add(method);
				listeners.put(method, listener);
			}
		Collections.sort(handlers, new Comparator<Method>()
		{
			public int compare(Method a, Method b)
			{
				return a.getAnnotation(EventHandler.class).priority().compareTo(b.getAnnotation(EventHandler.class).priority());
			}
		});
	}

	/** Calls each handler that takes this event, lower priorities first; one that throws is logged. */
	public void callEvent(Event event)
	{
		for (Method method : handlers)
			if (method.getParameterTypes()[0].isInstance(event))
			{
				try
				{
					method.invoke(listeners.get(method), event);
				} catch (InvocationTargetException e) {
					Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + method.getName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
	}
}
