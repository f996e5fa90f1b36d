/*
 * Stand-in for a Minecraft server: loads the plug-in that plugin.yml names and plays typed lines,
 * printing each message that a player receives as [NAME] text.
 *   join NAME / quit NAME   a player comes online / goes offline
 *   NAME /CMD ARGS...       the player types a command
 *   NAME hits OTHER         the player hits OTHER
 *   NAME shoots OTHER       the player's arrow hits OTHER
 *   wait TICKS              the clock moves on (20 ticks a second, 1200 a minute)
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	private final Map<?, ?> commands;
	private final JavaPlugin plugin;
	private final StringBuilder out = new StringBuilder();

	public StandInServer() throws Exception {
		Map<?, ?> yml = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<?, ?>) yml.get("commands");
		Bukkit.players = new HashMap<String, Player>();
		Bukkit.pluginManager = new PluginManager();
		Bukkit.scheduler = new BukkitScheduler();
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}
	// Plays one typed line and returns what it printed
	public String run(String line) throws Exception {
		out.setLength(0);
		final String[] w = line.trim().split(" +");
		final Player p = Bukkit.getPlayer(w[0]);
		if(w[0].equals("join")){
			Bukkit.players.put(w[1], new Player(){
				public String getName(){
					return w[1];
				}
				public void sendMessage(String message){
					out.append("[" + w[1] + "] " + message.replaceAll("\u00a7.", "") + "\n");
				}
			});
		} else if(w[0].equals("quit")){
			Bukkit.players.remove(w[1]);
		} else if(w[0].equals("wait")){
			Bukkit.getScheduler().advance(Long.parseLong(w[1]));
		} else if(p != null && w.length > 1 && w[1].startsWith("/")){
			String label = w[1].substring(1);
			if(!commands.containsKey(label) || !plugin.onCommand(p, new Command(label), label, Arrays.copyOfRange(w, 2, w.length))){
				p.sendMessage("Unknown command");
			}
		} else if(p != null && w.length == 3 && w[1].matches("hits|shoots") && Bukkit.getPlayer(w[2]) != null){
			Projectile arrow = () -> p;
			EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(w[1].equals("hits") ? p : arrow, Bukkit.getPlayer(w[2]));
			Bukkit.getPluginManager().callEvent(e);
			out.append(w[2] + (e.isCancelled() ? " takes no damage\n" : " takes damage\n"));
		} else {
			out.append("Unknown line, or the player is not online: " + line + "\n");
		}
		return out.toString();
	}
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null;){
			try {
				System.out.print(server.run(line));
			} catch(Exception e){
				System.out.println(server.out + "Error: " + e);
			}
		}
	}
}
