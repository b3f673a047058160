/*
 * Creates the command and startup counters, counts one startup, adds both to the "Usage
 * Information" graph and starts metrics reporting.
 */
package com.QuaneVan.firstspawn.Metrics;

import com.QuaneVan.firstspawn.FirstSpawn;

import java.io.IOException;

public class MetricsStarter {
	
	public static Tracker command, startup;
	public static Metrics metrics;
	public static Exception error;
	
	public static boolean init(FirstSpawn plugin) {
		command = new Tracker("Command");
		startup = new Tracker("Startups");
		
		startup.increment();
		
		try {
			metrics = new Metrics(plugin);
			
			metrics.createGraph("Usage Information").addPlotter(command);
			metrics.createGraph("Usage Information").addPlotter(startup);
			
			metrics.start(); 
			return true;
		} catch (IOException e) {
			// Keeps the exception in error so a caller can see why init returned false.
			error = e;
			return false;
		}
	}
}
