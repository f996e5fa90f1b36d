// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	public void onEnable(){
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}
	/**
	 * Plain class-named Logger, unlike Bukkit's plugin-prefixed PluginLogger.
	 */
	public Logger getLogger(){
		return Logger.getLogger(getClass().getName());
	}
}
