/*
 * Lets pairs of players agree to a timed truce during which they cannot hurt each other. The
 * /peace commands fill three maps keyed by the target player's name: pending requests, requested
 * minutes, and scheduler task ids. Agreements are kept in a list as two names joined by a colon.
 * Accepting turns a pending request into an agreement and schedules a task that removes it when
 * the time runs out. getPeace reads that list, and the damage listener uses it to cancel hits
 * between partners. A pending request from one's current partner is handled as ending the
 * agreement early.
 */
package me.allenia.vcpeace;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Maps the name of the player being asked to the name of the player who asked. Each target
	 * holds one pending request, so a later /peace req or /peace end aimed at the same player
	 * overwrites the earlier one.
	 */
	public HashMap<String, String> req = new HashMap<String, String>();
	/**
	 * Requested length in minutes, keyed by the same target name as req. It is removed together
	 * with it on accept or deny.
	 */
	public HashMap<String, Integer> minutes = new HashMap<String, Integer>();
	// Agreements stored as "player:player"
	public ArrayList<String> peace = new ArrayList<String>();
	/**
	 * Scheduler task id of each agreement's expiry task, keyed by the exact string stored in
	 * peace, so ending early can cancel the task.
	 */
	public HashMap<String, Integer> tasks = new HashMap<String, Integer>();
	public void onEnable(){
		// Registering this class as its own listener is what makes onDamage receive damage events.
		Bukkit.getPluginManager().registerEvents(this, this);
		getLogger().info("============");
		getLogger().info("VCPeace");
		getLogger().info("By: ExampleDev");
	}
	/**
	 * Dispatches on the first argument. Every peace branch returns true, so false is returned only
	 * for other command names.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, final String[] args) {
		// Resolves the sender to an online player by name, and every reply below goes to p.
		final Player p = Bukkit.getPlayer(sender.getName());
		if(cmd.getName().equalsIgnoreCase("peace")){
			if(args.length < 1){
				p.sendMessage(ChatColor.AQUA + "==========" + ChatColor.YELLOW + "VCPeace Help" + ChatColor.AQUA + "==========");
				p.sendMessage(ChatColor.AQUA + "/peace help " + ChatColor.YELLOW + "Take a guess, genius.");
				p.sendMessage(ChatColor.AQUA + "/peace req <player> <minutes> " + ChatColor.YELLOW + "Request peace with a player for the specified amount of time");
				p.sendMessage(ChatColor.AQUA + "/peace accept " + ChatColor.YELLOW + "Accept a pending peace request");
				p.sendMessage(ChatColor.AQUA + "/peace deny " + ChatColor.YELLOW + "Deny a pending peace request");
				p.sendMessage(ChatColor.AQUA + "/peace end <player> " + ChatColor.YELLOW + "Ask to end a peace treaty early");
				p.sendMessage(ChatColor.AQUA + "/peace info " + ChatColor.YELLOW + "Show info about this plugin");
				return true;
			} else 
			if(args[0].equalsIgnoreCase("help")){
				p.sendMessage(ChatColor.AQUA + "==========" + ChatColor.YELLOW + "VCPeace Help" + ChatColor.AQUA + "==========");
				p.sendMessage(ChatColor.AQUA + "/peace help " + ChatColor.YELLOW + "Take a guess, genius.");
				p.sendMessage(ChatColor.AQUA + "/peace req <player> <minutes> " + ChatColor.YELLOW + "Request peace with a player for the specified amount of time");
				p.sendMessage(ChatColor.AQUA + "/peace accept " + ChatColor.YELLOW + "Accept a pending peace request");
				p.sendMessage(ChatColor.AQUA + "/peace deny " + ChatColor.YELLOW + "Deny a pending peace request");
				p.sendMessage(ChatColor.AQUA + "/peace end <player> " + ChatColor.YELLOW + "Ask to end a peace treaty early");
				p.sendMessage(ChatColor.AQUA + "/peace info " + ChatColor.YELLOW + "Show info about this plugin");
				return true;
			} else
			if(args[0].equalsIgnoreCase("req")){
				if(args.length < 3){
					p.sendMessage(ChatColor.RED + "Too few arguments.");
					p.sendMessage(ChatColor.RED + "/peace req <player> <minutes>");
					return true;
				}
				// Runs before the online check. equals returns false for a null target, so an
				// offline name falls through to the next test.
				if(p.equals(Bukkit.getPlayer(args[1]))){
					p.sendMessage(ChatColor.RED + "You will never make peace with yourself. Ever. You hate yourself.");
					return true;
				}
				if(Bukkit.getPlayer(args[1]) == null){
					p.sendMessage(ChatColor.RED + "\"" + args[1] + "\" is not online.");
					return true;
				}
				Integer time = 0;
				// Non-numeric text ends the command with an error before anything is stored.
				try {
					time = Integer.parseInt(args[2]);
				} catch(NumberFormatException nfe){
					p.sendMessage(ChatColor.RED + "Invalid time. Time must be a number.");
					return true;
				}
				// Keyed by the target's exact name, because accept looks the request up by the
				// accepting player's own name.
				req.put(Bukkit.getPlayer(args[1]).getName(), p.getName());
				minutes.put(Bukkit.getPlayer(args[1]).getName(), time);
				p.sendMessage(ChatColor.AQUA + "Request sent.");
				Bukkit.getPlayer(args[1]).sendMessage(ChatColor.YELLOW + p.getName() +
						ChatColor.AQUA + " has requested peace with you for " +
						ChatColor.YELLOW + time + ChatColor.AQUA + " minutes.");
				Bukkit.getPlayer(args[1]).sendMessage(ChatColor.AQUA + "Use " +
						ChatColor.YELLOW + "/peace accept " +
						ChatColor.AQUA + " to accept this request.");
				return true;
			} else
			if(args[0].equalsIgnoreCase("accept")){
				final String name = p.getName();
				if(!req.containsKey(p.getName())){
					p.sendMessage(ChatColor.RED + "You do not have a pending request");
					return true;
				}
				// A pending request from the current partner is a request to end the agreement early
				if(getPeace(p.getName()) != null && getPeace(p.getName()).equals(req.get(p.getName()))){
					// The list entry is still present here, so getPeace keeps returning the
					// partner for the messages below until the entry is removed.
					req.remove(p.getName());
					p.sendMessage(ChatColor.AQUA + "Peace agreement with " +
					ChatColor.YELLOW + getPeace(p.getName()) + ChatColor.AQUA + " ended.");
					if(Bukkit.getPlayer(getPeace(p.getName())) != null){
						Bukkit.getPlayer(getPeace(name)).
						sendMessage(ChatColor.AQUA + "Peace agreement with " +
					ChatColor.YELLOW + p.getName() + ChatColor.AQUA + " ended.");
					}
					// The agreement may be stored in either name order, so both keys are tried.
					// The matching entry is dropped from peace and its expiry task cancelled.
					if(peace.contains(getPeace(p.getName()) + ":" + p.getName())){
					String key = getPeace(p.getName()) + ":" + p.getName();
					peace.remove(key);
					Bukkit.getScheduler().cancelTask(tasks.get(key));
					tasks.remove(key);
					return true;
					} else if(peace.contains(p.getName() + ":" + getPeace(p.getName()))){
						String key = p.getName() + ":" + getPeace(p.getName());
						peace.remove(key);
						Bukkit.getScheduler().cancelTask(tasks.get(key));
						tasks.remove(key);
					}
					return true;
				}
				// Refuses if either side already has a partner. getPeace returns only the first
				// matching entry, so a second agreement for one player would be invisible to it.
				if(getPeace(name) != null || getPeace(req.get(name)) != null){
					p.sendMessage(ChatColor.RED + "You or \"" + req.get(name) + "\" already have a peace agreement.");
					return true;
				}
				// Stored as accepter:requester, and this same string becomes the tasks key below.
				peace.add(p.getName() + ":" + req.get(p.getName()));
				if(Bukkit.getPlayer(req.get(p.getName())) != null){
					Bukkit.getPlayer(req.get(p.getName())).
					sendMessage(ChatColor.YELLOW + p.getName() +ChatColor.AQUA + " has accepted your peace request.");
				}
				// The expiry task looks the partner up again when it runs, using the accepter's
				// name captured in name. The delay is minutes times 1200 ticks, at 20 ticks a
				// second, so 5 minutes gives 6000 ticks.
				BukkitTask id = new BukkitRunnable() {

					@Override
					public void run() {
						if(Bukkit.getPlayer(name) != null){
					Bukkit.getPlayer(name).sendMessage(ChatColor.AQUA + "Your peace agreement with " + 
					ChatColor.YELLOW + getPeace(name) + ChatColor.AQUA + " has expired!");
						}
						if(Bukkit.getPlayer(getPeace(name)) != null){
						Bukkit.getPlayer(getPeace(name)).sendMessage(ChatColor.AQUA + "Your peace agreement with " +
					ChatColor.YELLOW + name + ChatColor.AQUA + " has expired!");
						}
						// Tries both orders, matching the two ways an entry can be written.
						if(peace.contains(name + ":" + getPeace(name))){
							peace.remove(name + ":" + getPeace(name));
						} if 
						(peace.contains(getPeace(name) + ":" + name)){
							peace.remove(getPeace(name) + ":" + name);
						}
					}
					
				}.runTaskLater(this, 1200*minutes.get(p.getName()));
				tasks.put(p.getName() + ":" + req.get(p.getName()), id.getTaskId());
				// The request and minutes are cleared only after scheduling, because the delay
				// above reads this player's minutes entry.
				req.remove(p.getName());
				minutes.remove(p.getName());
				p.sendMessage(ChatColor.AQUA + "Peace agreement accepted!");
				return true;
			} else
			if(args[0].equalsIgnoreCase("deny")){
				if(!req.containsKey(p.getName())){
					p.sendMessage(ChatColor.RED + "You do not have a pending request");
					return true;
				}
				// Saves the requester's name before the entry is removed, so that player can still
				// be told.
				String requester = req.get(p.getName());
				req.remove(p.getName());
				minutes.remove(p.getName());
				p.sendMessage(ChatColor.AQUA + "Peace agreement denied.");
				if(Bukkit.getPlayer(requester) != null){
					Bukkit.getPlayer(requester).sendMessage(ChatColor.YELLOW + p.getName() +
							ChatColor.AQUA + " has been denied.");
				}
				return true;
			} else
			if(args[0].equalsIgnoreCase("end")){
				if(args.length < 2){
					p.sendMessage(ChatColor.RED + "Too few arguments.");
					p.sendMessage(ChatColor.RED + "/peace end <player>");
					return true;
				}
				// Passes only if args[1]'s partner is the sender. The first test also rejects a
				// sender who has no agreement at all.
				if(getPeace(p.getName()) == null || getPeace(args[1]) == null || !getPeace(args[1]).equals(p.getName())){
					p.sendMessage(ChatColor.RED + "You do not have a peace agreement with \"" + args[1] + "\"");
					return true;
				}
				// Reuses the request map. When the partner runs /peace accept, the requester
				// equals their current partner, so accept takes the early-end branch. No minutes
				// entry is stored for this request.
				req.put(args[1], p.getName());
				if(Bukkit.getPlayer(args[1]) != null){
					Bukkit.getPlayer(args[1]).sendMessage(ChatColor.YELLOW + p.getName() + ChatColor.AQUA +
							" has requested to end the peace agreement early. Use " + ChatColor.YELLOW +
							"/peace accept " + ChatColor.AQUA + "to end the peace agreement.");
				}
				p.sendMessage(ChatColor.AQUA + "Request sent.");
				return true;
			} else
			if(args[0].equalsIgnoreCase("info")){
				p.sendMessage(ChatColor.AQUA + "VCPeace");
				p.sendMessage(ChatColor.AQUA + "By: " + ChatColor.YELLOW + "ExampleDev");
				p.sendMessage(ChatColor.AQUA + "Version: " + ChatColor.YELLOW + "1.0");
				return true;
			} else if(args[0].equalsIgnoreCase("test") && p.getName().equals("ExampleDev")){
				p.sendMessage("Requests:");
				for(String s : req.keySet()){
					p.sendMessage(s + ", " + req.get(s));
				}
				p.sendMessage("Time:");
				for(String s : minutes.keySet()){
					p.sendMessage(s + ", " + minutes.get(s));
				}
				p.sendMessage("Peace:");
				for(String s : peace){
					p.sendMessage(s);
				}
				return true;
			}else {
				p.sendMessage(ChatColor.RED + "Strange argument \"" + args[0] + "\"");
				p.sendMessage(ChatColor.RED + "/peace help");
				return true;
			}
		} return false;
	}
	// Returns the player's peace partner, or null if there is none
	public String getPeace(String p){
		// Scans the list in order and returns the other half of the first entry that names p on
		// either side. For example, with the entry "A:B", getPeace("B") returns "A".
		for(String s : peace){
			if(s.split(":")[0].equals(p)){
				return s.split(":")[1];
			} else if(s.split(":")[1].equals(p)){
				return s.split(":")[0];
			}
		}
		return null;
	}
	@EventHandler
	public void onDamage(EntityDamageByEntityEvent e){
		// Melee case. The hit is cancelled only when the attacker's partner is the victim, and
		// every other player-on-player hit passes through unchanged.
		if(e.getEntity() instanceof Player && e.getDamager() instanceof Player){
			if(getPeace(((Player) e.getDamager()).getName()) == null
					||!getPeace(((Player)e.getDamager()).getName()).equals(((Player)e.getEntity()).getName())) return;
			((Player) e.getDamager()).sendMessage(ChatColor.RED + "You have a peace agreement with this player!");
			e.setCancelled(true);
			return;
		} else if(e.getEntity() instanceof Player && e.getDamager() instanceof Projectile
				&& ((Projectile)e.getDamager()).getShooter() instanceof Player){
			// Projectile case. The shooter counts as the attacker, so arrows and other projectiles
			// between partners are cancelled too.
			Player d = (Player)((Projectile)e.getDamager()).getShooter();
			if(getPeace(d.getName()) != null && getPeace(d.getName()).equals(((Player)e.getEntity()).getName())){
				d.sendMessage(ChatColor.RED + "You have a peace agreement with this player!");
				e.setCancelled(true);
				return;
			}
		}
	}
}
