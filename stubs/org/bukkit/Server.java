// Stand-in for a Bukkit server: loads the plug-ins in its folder, runs their commands, events and
// delayed tasks, and stops them. One world, "world". See the README: stubs/.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final World world = new World("world");
	private final CommandSender console = new CommandSender("console", true);
	private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
	private long currentTick;

	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	// loads the plug-in whose plugin.yml is on the classpath and each jar in plugins/, then enables them
	public void start() throws Exception {
		File plugins = new File(folder, "plugins");
		plugins.mkdirs();
		List<URL> jars = new ArrayList<>();
		for (File jar : plugins.listFiles((dir, name) -> name.endsWith(".jar"))) jars.add(jar.toURI().toURL());
		ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), getClass().getClassLoader());
		for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
			PluginDescriptionFile description = new PluginDescriptionFile(url.openStream());
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(this, new File(plugins, description.getName()), description);
			pluginManager.addPlugin(plugin);
		}
		for (Plugin plugin : pluginManager.getPlugins()) pluginManager.enablePlugin(plugin);
	}

	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) pluginManager.disablePlugin(plugin);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsole() {
		return console;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	// the command that plugin.yml names goes to its plug-in
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// Only command names are matched here, whereas Bukkit also accepts the aliases a
		// plugin.yml lists.
		String[] words = commandLine.split(" ");
		String label = words[0].toLowerCase();
		for (Plugin plugin : pluginManager.getPlugins()) {
			for (String command : plugin.getDescription().getCommands().keySet()) {
				if (pluginManager.isPluginEnabled(plugin) && command.equals(label)) {
					return plugin.onCommand(sender, new Command(command), label, Arrays.copyOfRange(words, 1, words.length));
				}
			}
		}
		sender.sendMessage("Unknown command.");
		return false;
	}

	public Player join(String name, boolean op, String... permissions) {
		Player player = new Player(name, world.getSpawnLocation(), op, permissions);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void respawn(Player player) {
		PlayerRespawnEvent event = new PlayerRespawnEvent(player, world.getSpawnLocation());
		pluginManager.callEvent(event);
		player.teleport(event.getRespawnLocation());
	}

	/**
	 * Returns the server itself as scheduler, where Bukkit gives a separate BukkitScheduler.
	 */
	public Server getScheduler() {
		return this;
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.put(task, currentTick + delay);
		// The id is just the count of pending tasks, so ids can repeat, unlike Bukkit's unique
		// task ids; scheduling the same Runnable again replaces its earlier run.
		return tasks.size();
	}

	// lets server time pass: each task runs once its tick has come
	public void tick(long ticks) {
		for (long end = currentTick + ticks; currentTick < end;) {
			currentTick++;
			for (Runnable task : new ArrayList<>(tasks.keySet())) {
				if (tasks.get(task) <= currentTick) {
					tasks.remove(task);
					task.run();
				}
			}
		}
	}
}
