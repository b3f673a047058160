// Stand-in for the MCStats Metrics client, whose stats server can't be had here: start() writes each
// graph with its plotters' values to the server log and resets them, then again every 10 minutes.
package com.QuaneVan.firstspawn.Metrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;
	private final Map<String, Graph> graphs = new LinkedHashMap<>();

	/**
	 * Only keeps the plug-in, whereas MCStats Metrics reads its own configuration file in its
	 * constructor.
	 */
	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public Graph createGraph(String name) {
		return graphs.computeIfAbsent(name, Graph::new);
	}

	/**
	 * Always reports and returns true here; MCStats returns false when the server owner has opted
	 * out.
	 */
	public boolean start() {
		report();
		long tenMinutes = 10 * 60 * 1000;
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				report();
			}
		}, tenMinutes, tenMinutes);
		return true;
	}

	private void report() {
		for (Graph graph : graphs.values()) {
			StringBuilder line = new StringBuilder("[Metrics] " + plugin.getDescription().getName() + " " + graph.name + ":");
			for (Plotter plotter : graph.plotters) line.append(" ").append(plotter.getColumnName()).append(" ").append(plotter.getValue());
			Bukkit.getLogger().info(line.toString());
			for (Plotter plotter : graph.plotters) plotter.reset();
		}
	}

	public static class Graph {
		private final String name;
		private final List<Plotter> plotters = new ArrayList<>();

		private Graph(String name) {
			this.name = name;
		}

		public void addPlotter(Plotter plotter) {
			plotters.add(plotter);
		}
	}

	public abstract static class Plotter {
		public abstract String getColumnName();

		public abstract int getValue();

		public void reset() {
		}
	}
}
