/*
 * Main plugin class. On enable it copies default config, checks for conflicting plugins, registers
 * the listener, loads the already-spawned user file through Preferences, reads settings into
 * public fields and may start an update check. Those public fields (FirstUse, FSPosition,
 * SpawnPosition, the message strings, players) are shared state that PlayerListener reads on every
 * event. FirstUse works as a state flag: 2 before setup has ever run, 1 after setup while no
 * first-spawn point is set, and 0 once an admin runs /firstspawn set. Saved locations are read
 * from config only when it is 0. The /firstspawn command teleports players, stores locations,
 * reloads files or reports the version.
 */
package com.QuaneVan.firstspawn;

import com.QuaneVan.firstspawn.Metrics.MetricsStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import net.gravitydevelopment.updater.Update;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class FirstSpawn extends JavaPlugin {
	/**
	 * Shared with PlayerListener, which logs first joins through plugin.log.
	 */
	public Logger log = Bukkit.getLogger();
	private Plugin plugin;
	private PluginManager pm;
	
	/**
	 * Lowercase player names that PlayerListener checks to detect a first join; cleared on reload
	 * before the user file is read again, and on disable.
	 */
	public ArrayList<String> players = new ArrayList<String>();
	/**
	 * Starts at 2 so that getInt falls back to 2 on a config without a stored value; setupConfig
	 * then lowers it to 1, and "set" makes it 0.
	 */
	public int FirstUse = 2;
	public boolean updateAvailable = false;
	public boolean EnableCustomCommand = false;
	public boolean EnableSpawnPoint = false;
	public String JoinMsg;
	public String CmdMsg;
	public String SpawnMsg;
	public static String prefix;
	public String version;
	public String CMDCustomCommand;
	public String currentVersion;
	/**
	 * Timestamps used only to report how long onEnable took.
	 */
	public long tstart, tend, diff;
	/**
	 * Both stay null until loaded from config with FirstUse at 0 or assigned by the set commands.
	 */
	public Location FSPosition, SpawnPosition;
	public File Users;
	public boolean AllowUpdateCheck = true;
		
	public Preferences preferences;
	
	@Override
	
	public void onEnable() {
		tstart = System.currentTimeMillis();
		log.info("====================    FirstSpawn    ========================");		  
		// Get version
		currentVersion = this.getDescription().getVersion();  
		
		// Kept for runCompat, which disables this plugin, and for the version subcommand.
		plugin = this;
		// Datei mit den bereits gespawnten Spielern
		Users = new File(getDataFolder() + "/users.dat");
				
		// Plugin-Manager
		pm = getServer().getPluginManager();
		
		// Config...
		getConfig().options().copyDefaults(true);
		// Writing defaults to disk first means the keys read later in setupConfig exist in the
		// saved file.
		saveConfig();
		    
		runCompat(pm);
		
		pm.registerEvents(new PlayerListener(this), this);
	    
	    // Preferences must exist before setupConfig, which calls createUserDat on it.
	    preferences = new Preferences(this);
	    preferences.UserReader();
	    	    
	    setupConfig();
	    	    
	    // Metrics starten
	    log.info("[FirstSpawn] Setting up the Metrics");
	    if (MetricsStarter.init(this)) {
	    	log.info("[FirstSpawn] Metrics is setup");
	    }
	    
	    // Auto-Update Check starten
	    if (AllowUpdateCheck) {
	    	// The check only runs when AllowUpdateCheck is true, and setupConfig has just read
	    	// that flag from config.
	    	new Update(36722);
	    	// The static helper gets the plugin instance before CheckVersionUpdate is called.
	    	Utils.plugin = this;
	    	Utils.CheckVersionUpdate();
	    }
	    	    
	    tend = System.currentTimeMillis();
	    // For example, starting at 1000 and ending at 1200 logs 200ms.
	    diff = tend - tstart;
	    log.info("[FirstSpawn] FirstSpawn plugin succesfully enabled in " + diff + "ms");
	    log.info("==============================================================");
	}
	
	/**
	 * Re-reads config and the user file without re-registering the listener.
	 */
	public void onReload() {
		CustomReloadConfig();
		log.info("[FirstSpawn] FirstSpawn plugin succesfully reloaded!");
	}
	
	public void onDisable() {
		// Lokale Datenbank clearen
		players.clear();
		log.info("[FirstSpawn] FirstSpawn plugin succesfully disabled!");
	}

	// Hier werden die Commands abgefangen
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		// Wenn kein Spieler, dann die Vorgabe-CommandSender Meldung
		if(!(sender instanceof Player)) {
			// From the console only "reload" is handled; any other input just prints the help
			// lines.
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GOLD + "[FirstSpawn]");
				sender.sendMessage(ChatColor.GREEN + "You can use the command /firstspawn reload.");
				sender.sendMessage(ChatColor.GREEN + "For other commands you must be a player to use that command");
			} else {
				if (args[0].equalsIgnoreCase("reload")) {
					CustomReloadConfig();
				    sender.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "FirstSpawn reloaded files!");
				    
				    return true;
				} else {
					sender.sendMessage(ChatColor.GOLD + "[FirstSpawn]");
					sender.sendMessage(ChatColor.GREEN + "You can use the command /firstspawn reload.");
					sender.sendMessage(ChatColor.GREEN + "For other commands you must be a player to use that command");
				}
			}
		} else {
			Player player = (Player) sender;
			
			if(command.getName().equalsIgnoreCase("firstspawn")) {
				// Counts each /firstspawn use by a player for metrics.
				MetricsStarter.command.increment();
			    				    			    
			    if (args.length == 0) {
			    	if (sender.hasPermission("FirstSpawn.use")) { 
			    		// A nonzero FirstUse means no first-spawn point exists yet, so FSPosition
			    		// may be null; returning false lets Bukkit show the command's usage text.
			    		if (FirstUse != 0) {
			    			player.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.RED + "This is your first use! Please set teleport first!");
			    			
			    			return false;
			    		} else {
			    			player.teleport(FSPosition);
			    			sendMessage(player, CmdMsg);
			    			
			    			return true;
			    		}
			    	} else {
			    		sender.sendMessage(ChatColor.RED + "You dont have permission to do that!");
			    		
			    		return false;
			    	}
			    } else { 
			    	// Every subcommand with arguments requires FirstSpawn.admin or op.
			    	if (sender.hasPermission("FirstSpawn.admin") || sender.isOp()) {
			    		if (args[0].equalsIgnoreCase("set")) {
			    			FSPosition = player.getLocation();
					    	// Persisting 0 makes setupConfig load FirstSpawnPoint on the next
					    	// start and lets PlayerListener start first-join teleports.
					    	FirstUse = 0;
					    	    
							getConfig().set("PluginInfo.FirstUse", FirstUse);
							// The location is stored as one string produced by LocationBox.box(),
							// the same form that unBox() reads back.
							getConfig().set("FirstSpawnPoint", new LocationBox(FSPosition).box());
							saveConfig();
							reloadConfig();
								    	    
							sender.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "Players will now spawn here on their first login");
			    				
							return true;
			    		} else if (args[0].equalsIgnoreCase("setspawn")) {
			    			// Unlike "set", this leaves FirstUse alone, so a spawn point saved
			    			// while FirstUse is nonzero is not loaded on the next start.
			    			SpawnPosition  = player.getLocation();
			    					    	    
					    	getConfig().set("SpawnPoint", new LocationBox(SpawnPosition).box());
					    	saveConfig();
							reloadConfig();
									    	    
					    	sender.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "Players will now spawn here");
					    	sender.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "If they have the permission 'FirstSpawn.hold'");
			    				
					    	return true;
			    		} else if (args[0].equalsIgnoreCase("reload")) {
			    			// Unregistering first keeps a single PlayerListener active; without
			    			// it, each reload would add another listener and every event would be
			    			// handled twice.
			    			HandlerList.unregisterAll(this);
			    			pm.registerEvents(new PlayerListener(this), this);
						    CustomReloadConfig();
						    sender.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "FirstSpawn reloaded files!");
						    
						    return true;
			    		} else if (args[0].equalsIgnoreCase("version")) {
			    			sender.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.GREEN + "Version: " + plugin.getDescription().getVersion());
			    			
			    			return true;
			    		} else {
			    			// Returns true so Bukkit prints no usage text in addition to this
			    			// message.
			    			sender.sendMessage(ChatColor.GOLD + "[FirstSpawn] " + ChatColor.RED + "That is a unknown command!");
			    			return true;
			    		}
			    	} else {
			    		sender.sendMessage(ChatColor.RED + "You dont have permission to do that!");
				   		
			    		return false;
			    	}			        		    
				}
			}
		}
		
		return false;
	}
		
	/**
	 * The user list is rebuilt before the config is reloaded and the settings are re-read.
	 * Locations are reloaded only if FirstUse was already 0 in memory, and FirstUse itself is
	 * refreshed from config last.
	 */
	public void CustomReloadConfig() {
		players.clear();
		preferences.createUserDat();
		preferences.UserReader();
		reloadConfig();
		
	    EnableCustomCommand = getConfig().getBoolean("CustomCommand.Enable");
	    EnableSpawnPoint = getConfig().getBoolean("EnableSpawnPoint");
	    CMDCustomCommand = getConfig().getString("CustomCommand.CMD");
	    prefix = getConfig().getString("ChatMessages.prefix");
	    JoinMsg = getConfig().getString("ChatMessages.JoinMsg");
	    CmdMsg = getConfig().getString("ChatMessages.CmdMsg");
	    SpawnMsg = getConfig().getString("ChatMessages.SpawnMsg");
	    	    
	    AllowUpdateCheck = getConfig().getBoolean("AllowUpdateCheck");
	    	    
	    // This tests the in-memory FirstUse from before this reload, not the freshly loaded config
	    // value.
	    if (FirstUse == 0) {
	    	reloadConfig();
	    	    		
	    	if (!getConfig().getString("FirstSpawnPoint").equals("")) {
	    		FSPosition = new LocationBox(getConfig().getString("FirstSpawnPoint")).unBox();
	    	}
	    	    
	    	if (!getConfig().getString("SpawnPoint").equals("")) {
	    		SpawnPosition = new LocationBox(getConfig().getString("SpawnPoint")).unBox();
	    	}
	    }
	    	    
	    // Falls back to the running plugin's version when the config has none.
	    version = getConfig().getString("PluginInfo.version", currentVersion);
		FirstUse = getConfig().getInt("PluginInfo.FirstUse", FirstUse);
	}
	
	/**
	 *	Config Datei einstellen
	 */
	
	public void setupConfig() {
		// Converts a 1.6 style config to 1.7 style
	    checkConfig(getConfig());
	    	    	    
	    log.info("[FirstSpawn] Setting up config file.");
	    
	    // Versionsnummer speichern
	    getConfig().set("PluginInfo.version", currentVersion);
	    
	    // On a first start without a stored value this yields the field's default of 2.
	    FirstUse = getConfig().getInt("PluginInfo.FirstUse", FirstUse);
	    
	    EnableCustomCommand = getConfig().getBoolean("CustomCommand.Enable");
	    EnableSpawnPoint = getConfig().getBoolean("EnableSpawnPoint");
	    CMDCustomCommand = getConfig().getString("CustomCommand.CMD");
	    prefix = getConfig().getString("ChatMessages.prefix");
	    JoinMsg = getConfig().getString("ChatMessages.JoinMsg");
	    CmdMsg = getConfig().getString("ChatMessages.CmdMsg");
	    SpawnMsg = getConfig().getString("ChatMessages.SpawnMsg");
	    	    
	    AllowUpdateCheck = getConfig().getBoolean("AllowUpdateCheck");
	    
		// An empty string marks an unset point, as written by checkConfig when it clears an old
		// section.
		if (FirstUse == 0) {
	    	if (!getConfig().getString("FirstSpawnPoint").equals("")) {
	    		FSPosition = new LocationBox(getConfig().getString("FirstSpawnPoint")).unBox();
	    	}
	    	    
	    	if (!getConfig().getString("SpawnPoint").equals("")) {
	    		SpawnPosition = new LocationBox(getConfig().getString("SpawnPoint")).unBox();
	    	}
	    }
	    
	    // speicher Daten in eine Daten Datei
   		preferences.createUserDat();
   		
   		// Lowering 2 to 1 and saving it means 2 never appears after the first setup, so later
   		// starts keep 1 until "set" changes it to 0.
   		if (FirstUse == 2) {
  			FirstUse = 1;
  			getConfig().set("PluginInfo.FirstUse", FirstUse);		
   			saveConfig();
   	    }
	    
   		// The config is reloaded from disk and saved again, so memory and file end up the same.
   		reloadConfig();
   		saveConfig();
	}
	
	/**
	 * Spawny makes this plugin disable itself. Essentials only triggers warnings about its respawn
	 * listener priority.
	 */
	public void runCompat(final PluginManager pm) {
		// Spawny / Essentials
	    if (pm.getPlugin("Spawny") != null) {
	    	log.severe("[FirstSpawn Error] Found plugin Spawny. We are not compatible! Disabling FirstSpawn");
	    	
	    	pm.disablePlugin(plugin);
	    } else if (pm.getPlugin("Essentials") != null) {
	    	log.warning("[FirstSpawn] ***** Warning *****");
	    	log.warning("[FirstSpawn] ***** Found plugin EssentialsSpawn. We are compatible with this. But you need to do something");
	    	log.warning("[FirstSpawn] ***** Change 'respawn-listener-priority' in the config of Essentials to 'respawn-listener-priority: lowest'");
	    }
	}
	
	/**
	 * Rewrites an old-style section with World, X, Y, Z, Pitch and Yaw keys as a single
	 * LocationBox string. If the world is "thisworld" or any of the five numbers is 0, the section
	 * is replaced with "" and the method returns at once. For example, X=0 gives an empty
	 * FirstSpawnPoint.
	 */
	public void checkConfig(FileConfiguration config) {
		// Config easy update from 1.6 to 1.7 style
	    if (config.contains("FirstSpawnPoint.World")) {
	      	if ((config.getString("FirstSpawnPoint.World").equalsIgnoreCase("thisworld") || (config.getDouble("FirstSpawnPoint.X") == 0D || config.getDouble("FirstSpawnPoint.Y") == 0D || config.getDouble("FirstSpawnPoint.Z") == 0D || config.getDouble("FirstSpawnPoint.Pitch") == 0D || config.getDouble("FirstSpawnPoint.Yaw") == 0D))) {
	      		// Each child key is set to null before the section itself is replaced.
	      		for(String string : getConfig().getConfigurationSection("FirstSpawnPoint").getKeys(false)) {
      		        getConfig().getConfigurationSection("FirstSpawnPoint").set(string, null);
      		    }
	      			
	      		config.set("FirstSpawnPoint", "");
	      		saveConfig();
	      		return;
	      	}
	    		
	      	log.info("Converting 1.6 config to 1.7 style! [FirstSpawnPoint]");
	    		
	      	double PosX = config.getDouble("FirstSpawnPoint.X");
	    	double PosY = config.getDouble("FirstSpawnPoint.Y");
	    	double PosZ = config.getDouble("FirstSpawnPoint.Z");
	    	float Pitch = (float) config.getDouble("FirstSpawnPoint.Pitch");
	    	float Yaw = (float) config.getDouble("FirstSpawnPoint.Yaw");
	    	// The world is looked up by its stored name.
	    	World world = Bukkit.getServer().getWorld(config.getString("FirstSpawnPoint.World"));
	    		
	    	// Location takes yaw before pitch, so the two values are passed in that order.
	    	Location location = new Location(world, PosX, PosY, PosZ, Yaw, Pitch);
	    		    	
	    	for(String string : getConfig().getConfigurationSection("FirstSpawnPoint").getKeys(false)) {
	    		getConfig().getConfigurationSection("FirstSpawnPoint").set(string, null);
	        }
	    		
	    	saveConfig();
	    		
	    	config.set("FirstSpawnPoint", new LocationBox(location).box());
	    	saveConfig();
	    }
	    	
	    // Same conversion for the normal spawn point, including the "" placeholder for incomplete
	    // sections.
	    if (config.contains("SpawnPoint.World")) {
	    	if ((config.getString("SpawnPoint.World").equalsIgnoreCase("thisworld") || (config.getDouble("SpawnPoint.X") == 0D || config.getDouble("SpawnPoint.Y") == 0D || config.getDouble("SpawnPoint.Z") == 0D || config.getDouble("SpawnPoint.Pitch") == 0D || config.getDouble("SpawnPoint.Yaw") == 0D))) {
	      		for(String string : getConfig().getConfigurationSection("SpawnPoint").getKeys(false)) {
	            	getConfig().getConfigurationSection("SpawnPoint").set(string, null);
	            }
	      			
	      		config.set("SpawnPoint", "");
	      		saveConfig();
	    		return;
	    	}
	    		
	    	log.info("Converting 1.6 config to 1.7 style! [SpawnPoint]");
	    		
	    	double PosX = config.getDouble("SpawnPoint.X");
	    	double PosY = config.getDouble("SpawnPoint.Y");
	    	double PosZ = config.getDouble("SpawnPoint.Z");
	    	float Pitch = (float) config.getDouble("SpawnPoint.Pitch");
	    	float Yaw = (float) config.getDouble("SpawnPoint.Yaw");
	    	World world = Bukkit.getServer().getWorld(config.getString("SpawnPoint.World"));
	    		
	    	Location location = new Location(world, PosX, PosY, PosZ, Yaw, Pitch);
	    		    		
	    	for(String string : getConfig().getConfigurationSection("SpawnPoint").getKeys(false)) {
	            getConfig().getConfigurationSection("SpawnPoint").set(string, null);
	        }
	    		
	    	saveConfig();
	    		
	    	config.set("SpawnPoint", new LocationBox(location).box());
	    	saveConfig();
	    }
	}
	
	/**
	 *  Sendet eine Chatnachricht an den Spieler
	 */
	
	private static String parseChatColors (String m) {
	    // replaceAll is safe with "&" because it is not special in a regex. "$" uses the literal
	    // replace, since as a regex "$" would match the end of the string.
	    m = m.replaceAll("&", "\u00a7");
	    return m.replace("$", "\u00a7");
	}
	    
	public static void sendMessage(Player p, String msg) {
	    // The prefix goes through the same color parsing. For example, prefix "&6[FS] " plus "Hi"
	    // yields the formatting code before "[FS] Hi".
	    String finalmsg = parseChatColors(prefix + msg);
	    p.sendMessage(finalmsg);
	}
	
	/**
	 * Getters
	 */
	
	public Plugin getPlugin() {
		return plugin;
	}
}
