// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class BukkitScheduler {
	private final TreeMap<Integer, Long> due = new TreeMap<Integer, Long>();
	private final HashMap<Integer, Runnable> tasks = new HashMap<Integer, Runnable>();
	private long now;
	private int lastId;

	BukkitTask schedule(Runnable task, long ticks){
		final int id = ++lastId;
		due.put(id, now + ticks);
		tasks.put(id, task);
		return () -> id;
	}
	public void cancelTask(int id){
		due.remove(id);
		tasks.remove(id);
	}
	// Moves the clock on tick by tick, running once each task whose delay has passed
	public void advance(long ticks){
		for(long end = now + ticks; now < end;){
			now++;
			for(Integer id : new ArrayList<Integer>(due.keySet())){
				if(due.containsKey(id) && due.get(id) <= now){
					due.remove(id);
					tasks.remove(id).run();
				}
			}
		}
	}
}
