// Stand-in for the Bukkit API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	public void registerEvents(Listener listener, Plugin plugin){
		listeners.add(listener);
	}
	// Calls each registered @EventHandler method whose one parameter takes this event
	public void callEvent(Object event) throws ReflectiveOperationException {
		for(Listener l : listeners){
			// Only public methods are found here; Bukkit also finds non-public handlers.
			for(Method m : l.getClass().getMethods()){
				if(m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event)){
					m.invoke(l, event);
				}
			}
		}
	}
}
