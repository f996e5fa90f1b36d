// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	/**
	 * The plugin argument is ignored.
	 */
	public BukkitTask runTaskLater(Plugin plugin, long ticks){
		return Bukkit.getScheduler().schedule(this, ticks);
	}
}
