/*
 * Each test starts a Server on a fresh temporary folder, which loads FirstSpawn from the
 * plugin.yml on the classpath. The test then drives the plug-in through joins, chatted commands,
 * respawns and ticks, and checks messages, locations, the files under plugins/FirstSpawn and the
 * log. A handler added once to the "Minecraft" logger collects every message into logged, and
 * start() clears that list, so each run sees only its own log. The update URL is set before any
 * test to a port where connecting fails, and job14 alone swaps it for a local HTTP server.
 * setPoints stores both teleport points through commands, which most jobs need first.
 */
package com.QuaneVan.firstspawn;

import static org.junit.jupiter.api.Assertions.*;

import com.QuaneVan.firstspawn.Metrics.MetricsStarter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each job of shared/JOBS.md, through the plug-in as the stand-in server loads it, on a fresh folder
class FirstSpawnTest {
	/**
	 * The logger Bukkit.getLogger() returns, so the plug-in's and Metrics' lines reach logged.
	 */
	static final Logger LOG = Logger.getLogger("Minecraft");
	static final List<String> logged = new ArrayList<>();
	/**
	 * FIRST and SPAWN are the Location.toString forms of the two points setPoints uses, with
	 * Java's number printing, so 70 reads 70.0.
	 */
	static final String OFFLINE = "http://localhost:1/VERSION", FIRST = "world 10.5 70.0 -3.25 90.0 5.0", SPAWN = "world 1.0 2.0 3.0 4.0 5.0";

	/**
	 * JUnit gives every test method a new empty folder, so no config.yml or users.dat carries
	 * over.
	 */
	@TempDir
	File folder;
	/**
	 * Replaced by each start(); the Server constructor also makes it what Bukkit.getServer()
	 * returns.
	 */
	Server server;

	@BeforeAll
	static void offline() {
		// Set before any server starts, so every start's update check sees it.
		System.setProperty("FirstSpawn.updateURL", OFFLINE);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord record) { logged.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
	}

	/**
	 * Calling this again after server.stop() simulates a restart: a new Server and a new plug-in
	 * instance on the same files.
	 */
	void start() throws Exception {
		logged.clear();
		server = new Server(folder);
		server.start();
	}

	/**
	 * Looked up each time because every start() loads a fresh plug-in instance.
	 */
	FirstSpawn plugin() {
		return (FirstSpawn) server.getPluginManager().getPlugin("FirstSpawn");
	}

	File data(String name) {
		return new File(folder, "plugins/FirstSpawn/" + name);
	}

	String config() throws Exception {
		return Files.readString(data("config.yml").toPath());
	}

	void editAndReload(String from, String to) throws Exception {
		// String.replace leaves the file unchanged when from is absent, so from must match the
		// config text exactly.
		Files.writeString(data("config.yml").toPath(), config().replace(from, to));
		server.dispatchCommand(server.getConsole(), "firstspawn reload");
	}

	String last(CommandSender sender) {
		// Throws when the sender has had no message at all.
		return sender.messages.get(sender.messages.size() - 1);
	}

	// an op at FIRST sets the first-spawn point, at SPAWN the spawn point
	void setPoints() {
		// true makes admin an op, who holds every permission.
		Player admin = server.join("admin", true);
		admin.teleport(new Location(server.getWorld("world"), 10.5, 70, -3.25, 90, 5));
		admin.chat("/firstspawn set");
		admin.teleport(new Location(server.getWorld("world"), 1, 2, 3, 4, 5));
		admin.chat("/firstspawn setspawn");
	}

	@Test
	void job1StartWritesDefaultsAndGoesOnOffline() throws Exception {
		start();
		for (String line : new String(getClass().getResourceAsStream("/config.yml").readAllBytes()).split("\n")) {
			// FirstUse is left out here because after a first start it must read 1, checked next.
			if (!line.contains("FirstUse")) assertTrue(config().contains(line), line);
		}
		assertTrue(config().contains("FirstUse: 1"));
		assertTrue(data("users.dat").exists());
		String log = String.join("\n", logged);
		// Metrics reports once right at start, so this first report shows 0 commands and 1
		// startup.
		assertTrue(log.contains("[Metrics] FirstSpawn Usage Information: Command 0 Startups 1"));
		assertTrue(log.contains("[FirstSpawn] Could not connect") && log.contains("succesfully enabled"));
	}

	@Test
	void job2StopClearsPlayers() throws Exception {
		start();
		setPoints();
		server.join("bob", false);
		assertEquals(List.of("bob"), plugin().players);
		// stop only disables plug-ins and keeps them registered, so plugin() still finds this
		// instance.
		server.stop();
		assertTrue(plugin().players.isEmpty());
		assertTrue(logged.contains("[FirstSpawn] FirstSpawn plugin succesfully disabled!"));
	}

	@Test
	void job3NoPointYet() throws Exception {
		start();
		Player admin = server.join("admin", true);
		admin.chat("/firstspawn");
		// FirstUse is still 1 here, so even an op gets this message instead of a teleport.
		assertEquals("§6[FirstSpawn] §cThis is your first use! Please set teleport first!", last(admin));
	}

	@Test
	void job4And6PointsSurviveARestart() throws Exception {
		start();
		setPoints();
		// Setting a point writes FirstUse 0 and the point as one LocationBox line, in this key
		// order.
		assertTrue(config().contains("FirstUse: 0\nFirstSpawnPoint: world;10.5;70.0;-3.25;90.0;5.0\nSpawnPoint: world;1.0;2.0;3.0;4.0;5.0\n"));
		server.stop();
		start();
		assertEquals(FIRST, plugin().FSPosition.toString());
		assertEquals(SPAWN, plugin().SpawnPosition.toString());
	}

	@Test
	void job5TeleportOnlyWithPermission() throws Exception {
		start();
		setPoints();
		// Arguments after the op flag are permissions; FirstSpawn.use alone is enough for
		// /firstspawn.
		Player user = server.join("user", false, "FirstSpawn.use");
		user.chat("/firstspawn");
		assertEquals(FIRST, user.getLocation().toString());
		assertEquals("§6[FirstSpawn] §aYou are at the first spawn.", last(user));
		Player guest = server.join("guest", false);
		guest.chat("/firstspawn");
		assertEquals("§cYou dont have permission to do that!", last(guest));
	}

	@Test
	void job7ReloadReadsFilesAtOnce() throws Exception {
		start();
		setPoints();
		// users.dat is rewritten while the plug-in runs; after reload players must hold exactly
		// this one name.
		Files.writeString(data("users.dat").toPath(), "known\n");
		// The new text uses $ before the colour code, and the test expects it to arrive as §b.
		editAndReload("&aWelcome to the server!", "$bHello");
		assertEquals(List.of("known"), plugin().players);
		Player bob = server.join("Bob", false);
		// The welcome comes 60 ticks after the join, as job10 pins down.
		server.tick(60);
		assertEquals("§6[FirstSpawn] §bHello", last(bob));
	}

	@Test
	void job8Version() throws Exception {
		start();
		Player admin = server.join("admin", true);
		admin.chat("/firstspawn version");
		// 1.7 is also what job14 serves to mean that no update is due.
		assertEquals("§6[FirstSpawn] §aVersion: 1.7", last(admin));
	}

	@Test
	void job9WrongInput() throws Exception {
		start();
		Player admin = server.join("admin", true), guest = server.join("guest", false, "FirstSpawn.use");
		admin.chat("/firstspawn jump");
		assertEquals("§6[FirstSpawn] §cThat is a unknown command!", last(admin));
		guest.chat("/firstspawn set");
		assertEquals("§cYou dont have permission to do that!", last(guest));
		// The console is created with each Server, so its list holds only what these two commands
		// sent.
		server.dispatchCommand(server.getConsole(), "firstspawn");
		server.dispatchCommand(server.getConsole(), "firstspawn set");
		assertEquals(6, server.getConsole().messages.size());
	}

	@Test
	void job10FirstLoginOnlyOnce() throws Exception {
		start();
		setPoints();
		Player bob = server.join("Bob", false);
		// A first join with both points set teleports at once and appends the name, lowercased, to
		// users.dat.
		assertEquals(FIRST, bob.getLocation().toString());
		assertEquals("bob\n", Files.readString(data("users.dat").toPath()));
		// The welcome is delayed: nothing after 59 ticks, the message at tick 60.
		server.tick(59);
		assertTrue(bob.messages.isEmpty());
		server.tick(1);
		assertEquals("§6[FirstSpawn] §aWelcome to the server!", last(bob));
		// A new Player starts at the world spawn; being known, Bob stays there and gets no
		// welcome.
		Player again = server.join("Bob", false);
		server.tick(60);
		assertEquals("world 0.0 64.0 0.0 0.0 0.0", again.getLocation().toString());
		assertTrue(again.messages.isEmpty());
	}

	@Test
	void job11And12SpawnPointOnLoginAndRespawn() throws Exception {
		start();
		setPoints();
		// This first join makes holder a known player, so the later join is a returning one.
		server.join("holder", false, "FirstSpawn.hold");
		editAndReload("EnableSpawnPoint: false", "EnableSpawnPoint: true");
		server.join("admin", true).chat("/firstspawn reload");
		Player holder = server.join("holder", false, "FirstSpawn.hold"), guest = server.join("guest", false);
		// guest lacks FirstSpawn.hold, so his respawn keeps the world spawn.
		server.respawn(guest);
		assertEquals(SPAWN, holder.getLocation().toString());
		assertEquals("world 0.0 64.0 0.0 0.0 0.0", guest.getLocation().toString());
		server.tick(60);
		// Exactly one message: the spawn notice and no welcome, since holder is already known.
		assertEquals(List.of("§6[FirstSpawn] §aYou are at the spawn."), holder.messages);
		// Moving holder away first shows that the respawn itself sets the location to the spawn
		// point.
		holder.teleport(server.getWorld("world").getSpawnLocation());
		server.respawn(holder);
		assertEquals(SPAWN, holder.getLocation().toString());
	}

	@Test
	void job13CustomCommand() throws Exception {
		start();
		setPoints();
		// The colon must follow Enable directly, so "EnableSpawnPoint: false" is not touched.
		editAndReload("Enable: false", "Enable: true");
		Player user = server.join("user", false, "FirstSpawn.use"), guest = server.join("guest", false);
		user.teleport(server.getWorld("world").getSpawnLocation());
		user.chat("/spawn");
		assertEquals(FIRST, user.getLocation().toString());
		// A single message means the plug-in cancelled the chat event, so dispatchCommand added no
		// "Unknown command.".
		assertEquals(List.of("§6[FirstSpawn] §aYou are at the first spawn."), user.messages);
		guest.chat("/spawn");
		assertEquals("§cYou dont have permission to do that!", guest.messages.get(0));
	}

	@Test
	void job14UpdateNoticeForAdmins() throws Exception {
		// Port 0 lets the system pick a free port, read back below for the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// An array so the handler lambda sees the version change between the two starts.
		String[] served = {"9.9"};
		http.createContext("/", exchange -> {
			// Length 0 makes the HTTP server send the body chunked, so it needs no size up front.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(served[0].getBytes());
			exchange.close();
		});
		http.start();
		System.setProperty("FirstSpawn.updateURL", "http://localhost:" + http.getAddress().getPort() + "/VERSION");
		try {
			start();
			// 9.9 is newer than the plug-in, and an op joining is expected to get two messages.
			assertEquals(2, server.join("admin", true).messages.size());
			server.stop();
			served[0] = "1.7";
			// Serving the plug-in's own version must send no notice.
			start();
			assertTrue(server.join("admin", true).messages.isEmpty());
		} finally {
			// Restores the failing URL so later tests never reach this HTTP server.
			http.stop(0);
			System.setProperty("FirstSpawn.updateURL", OFFLINE);
		}
	}

	// a plug-in of that name on the server: a jar in plugins/ with a plugin.yml only
	void addPlugin(String name) throws Exception {
		new File(folder, "plugins").mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, "plugins/" + name + ".jar")))) {
			jar.putNextEntry(new JarEntry("plugin.yml"));
			// main names JavaPlugin itself, so Server.start can create an instance with no classes
			// of its own in the jar.
			jar.write(("name: " + name + "\nmain: org.bukkit.plugin.java.JavaPlugin\nversion: '1'\n").getBytes());
		}
	}

	@Test
	void job15Compatibility() throws Exception {
		addPlugin("Essentials");
		start();
		assertTrue(server.getPluginManager().isPluginEnabled(plugin()));
		// Essentials only brings a warning; FirstSpawn stays enabled.
		assertTrue(logged.contains("[FirstSpawn] ***** Warning *****"));
		server.stop();
		// Essentials' jar stays in plugins/, so this start has both; Spawny must make FirstSpawn
		// disable itself.
		addPlugin("Spawny");
		start();
		assertFalse(server.getPluginManager().isPluginEnabled(plugin()));
		assertTrue(logged.contains("[FirstSpawn Error] Found plugin Spawny. We are not compatible! Disabling FirstSpawn"));
	}

	@Test
	void job16ConvertsA16Config() throws Exception {
		// The older layout: a section per point with World, X, Y, Z, Pitch and Yaw, and FirstUse
		// under PluginInfo.
		String point = ":\n  World: world\n  X: 10.5\n  Y: 70\n  Z: -3.25\n  Pitch: 5\n  Yaw: 90\n";
		data("").mkdirs();
		// SpawnPoint gets Z 0 so the two points differ.
		Files.writeString(data("config.yml").toPath(), "PluginInfo:\n  FirstUse: 0\nFirstSpawnPoint" + point + "SpawnPoint" + point.replace("Z: -3.25", "Z: 0"));
		start();
		assertEquals(FIRST, plugin().FSPosition.toString());
		assertTrue(config().contains("FirstSpawnPoint: world;10.5;70.0;-3.25;90.0;5.0"));
		// After conversion FirstSpawnPoint is a LocationBox line, while SpawnPoint is expected as
		// an empty string.
		assertTrue(config().contains("SpawnPoint: ''"));
	}

	@Test
	void job17MetricsCountsSinceTheLastReport() throws Exception {
		start();
		setPoints();
		// The report at start logged the startup and reset it to 0; the two commands of setPoints
		// count 2 since then.
		assertEquals(0, MetricsStarter.startup.getValue());
		assertEquals(2, MetricsStarter.command.getValue());
		server.join("admin2", true).chat("/firstspawn");
		// The test expects reset to keep the command that came after 2 was read, leaving 1, so a
		// command between a report's read and its reset is not lost.
		MetricsStarter.command.reset();
		assertEquals(1, MetricsStarter.command.getValue());
	}
}
