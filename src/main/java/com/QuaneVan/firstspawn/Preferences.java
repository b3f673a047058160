package com.QuaneVan.firstspawn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 *	Die users.dat: ein Name je Zeile, fuer jeden Spieler, der schon gespawnt ist
 */

public class Preferences {
	private FirstSpawn plugin;
	
	public Preferences(FirstSpawn plugin) {
		this.plugin = plugin;
	}
	
	// Legt die users.dat an, wenn sie fehlt
	public void createUserDat() {
		try {
			plugin.Users.getParentFile().mkdirs();
			plugin.Users.createNewFile();
		} catch (IOException e) {
			plugin.log.severe("[FirstSpawn] Could not create users.dat: " + e.getMessage());
		}
	}
	
	// Liest die Namen aus der users.dat in die Spielerliste
	public void UserReader() {
		if (!plugin.Users.exists()) return;
		
		try {
			for (String name : Files.readAllLines(plugin.Users.toPath())) {
				// Skips names already in the list, so reading the file twice adds no duplicates.
				if (!plugin.players.contains(name)) plugin.players.add(name);
			}
		} catch (IOException e) {
			plugin.log.severe("[FirstSpawn] Could not read users.dat: " + e.getMessage());
		}
	}
	
	// Haengt einen Namen als Zeile an die users.dat an
	public void UserWriter(String name) {
		try {
			// CREATE makes the file again if it is gone. Each call adds a line, even for a name
			// already in the file.
			Files.writeString(plugin.Users.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			plugin.log.severe("[FirstSpawn] Could not write users.dat: " + e.getMessage());
		}
	}
}
