/*
 * Applies the spawn rules to player events, using the public fields of the FirstSpawn instance
 * passed to its constructor. On join, a player whose lowercase name is not in players is
 * teleported to the first-spawn point and recorded through Preferences. Other players with the
 * hold permission or op are sent to the normal spawn point when that feature is enabled. Respawns
 * of hold-permission players go to SpawnPosition, and a configured custom command becomes a
 * teleport to the first-spawn point. Chat messages are sent through a delayed scheduler task.
 */
package com.QuaneVan.firstspawn;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class PlayerListener implements Listener {
	private FirstSpawn plugin;
	private Server server;
	
	public PlayerListener(FirstSpawn  plugin) {
		this.plugin = plugin;
		this.server = plugin.getServer();
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerRespawn(PlayerRespawnEvent event) {
		// Wenn nicht enable mache nichts
		if (!plugin.EnableSpawnPoint) return;
		
		final Player player = event.getPlayer();

		// Both the respawn location and an explicit teleport are set; this only happens after a
		// point was set (FirstUse 0).
		if (player.hasPermission("FirstSpawn.hold") && plugin.FirstUse  == 0) {
        	event.setRespawnLocation(plugin.SpawnPosition);      		    		
		    player.teleport(plugin.SpawnPosition);
		    
		    sendDelayedMessage(plugin.SpawnMsg, player);
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
	    		
		// Update Mitteilung senden wenn Notwendig
		if (plugin.updateAvailable && (player.hasPermission("FirstSpawn.admin") || player.isOp()) && plugin.AllowUpdateCheck) {
			player.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "A new update of FirstSpawn is available.");
	 	    player.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "Update FirstSpawn at: http://dev.bukkit.org/server-mods/FirstSpawn/");
	 	}
	    		
		// Names are lowercased both here and when written, so "Alex" and "alex" count as the same
		// player.
		if (!plugin.players.contains(player.getName().toLowerCase()) && plugin.FirstUse == 0) {
			plugin.log.info("[plugin] " + player.getName() + ": logged in for first time. Teleporting.");
	    	player.teleport(plugin.FSPosition);
	    			
	    	plugin.preferences.UserWriter(player.getName().toLowerCase());
	    	plugin.preferences.UserReader();
	    			
	    	sendDelayedMessage(plugin.JoinMsg, player);
		} else {
			// Returning players go to SpawnPosition only when EnableSpawnPoint is true.
			if (plugin.EnableSpawnPoint && (player.hasPermission("FirstSpawn.hold") || player.isOp())) {
		        player.teleport(plugin.SpawnPosition);
		        
		        sendDelayedMessage(plugin.SpawnMsg, player);
		    }
		}
	}
	
	@EventHandler
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		final Player player = event.getPlayer();
	    String message = event.getMessage();
	    // The leading slash is dropped and the text is split on spaces, so "/hub a" gives ["hub",
	    // "a"].
	    String[] cmd = message.substring(1).split(" ");
	    		
	    // Cancelled events are skipped, and nothing happens before a first-spawn point is set.
	    if (!event.isCancelled() && plugin.FirstUse == 0) {
	    	if (cmd[0].equalsIgnoreCase(plugin.CMDCustomCommand) && plugin.EnableCustomCommand) {
	    		if (player.hasPermission("FirstSpawn.use") || player.isOp()) {
	    			player.teleport(plugin.FSPosition);
	    			// Sending "/firstspawn" as chat runs that command for the player, which
	    			// teleports again and sends CmdMsg. The original command is cancelled so it is
	    			// not handled further.
	    			player.chat("/firstspawn");
	    					
	    			event.setCancelled(true);
	    		} else {
	        		player.sendMessage(ChatColor.RED + "You dont have permission to do that!");
	        	}
	        }
		}
	}
	
	/**
     * Sendet eine Chatnachricht verzögert an den Spieler
     * 
     * @param msg Nachricht
     * @param player Spieler
     */
	
	private void sendDelayedMessage(final String msg, final Player player) {
		// 60 ticks is three seconds at the server's standard 20 ticks per second, and the task
		// runs on the main thread.
		this.server.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
		  public void run() {
			  FirstSpawn.sendMessage(player, msg);
		  }
		}, 60L);
	}
}
