// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Map<String, Player> players;
	static PluginManager pluginManager;
	static BukkitScheduler scheduler;

	public static Player getPlayer(String name){
		return players.get(name);
	}
	public static PluginManager getPluginManager(){
		return pluginManager;
	}
	public static BukkitScheduler getScheduler(){
		return scheduler;
	}
}
