// Stand-in for Bukkit's Player: a place, teleports, and commands typed in chat.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Player extends CommandSender {
	private Location location;

	public Player(String name, Location location, boolean op, String... permissions) {
		super(name, op, permissions);
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
		System.out.println("[teleport " + getName() + "] " + location);
	}

	/**
	 * Treats every message as a slash command, where Bukkit's chat sends plain text as chat.
	 */
	public void chat(String message) {
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
		Bukkit.getServer().getPluginManager().callEvent(event);
		if (!event.isCancelled()) Bukkit.getServer().dispatchCommand(this, message.substring(1));
	}
}
