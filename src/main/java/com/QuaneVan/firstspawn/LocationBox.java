/*
 * Joins the world name, x, y, z, yaw and pitch with semicolons, so world 10.5, 70, -3.25, yaw 90,
 * pitch 5 gives world;10.5;70.0;-3.25;90.0;5.0; unBox splits that at each semicolon and looks the
 * world up by name again.
 */
package com.QuaneVan.firstspawn;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 *	Ein Ort als eine Zeile Text fuer die config.yml: Welt;X;Y;Z;Yaw;Pitch
 */

public class LocationBox {
	private String text;
	
	public LocationBox(Location location) {
		this.text = location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ() + ";" + location.getYaw() + ";" + location.getPitch();
	}
	
	public LocationBox(String text) {
		this.text = text;
	}
	
	public String box() {
		return text;
	}
	
	public Location unBox() {
		String[] parts = text.split(";");
		// Fewer than six parts throws, and a world name the server lacks gives a null world.
		return new Location(Bukkit.getServer().getWorld(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]), Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
	}
}
