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

	// An online player by the exact name, else by the start of the name in any letter case, as a host matches names
	public static Player getPlayer(String name){
		Player found = players.get(name);
		// Of several prefix matches, the first in map order wins; Bukkit picks the one closest in
		// length.
		for(Player p : players.values()){
			if(found == null && p.getName().toLowerCase().startsWith(name.toLowerCase())){
				found = p;
			}
		}
		return found;
	}
	public static PluginManager getPluginManager(){
		return pluginManager;
	}
	public static BukkitScheduler getScheduler(){
		return scheduler;
	}
}
