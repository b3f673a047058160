// Stand-in for Gravity's Updater, the client of the ServerMods files API, which can't be had here.
package net.gravitydevelopment.updater;

import org.bukkit.Bukkit;

public class Update {
	public Update(int projectID) {
		Bukkit.getLogger().warning("[Update] The files of project " + projectID + " can't be looked up from here.");
	}
}
