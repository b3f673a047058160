/*
 * Static helpers for the plugin: chat colour translation, a check for conflicting plugins, and a
 * remote version check. The static plugin field must be set before runCompat or CheckVersionUpdate
 * run, since both use it. The version check stores its result in the plugin's updateAvailable
 * flag.
 */
package com.QuaneVan.firstspawn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginManager;

public class Utils {
    public static Logger Log = Logger.getLogger("Minecraft.FirstSpawn");
    public static FirstSpawn plugin;


    public static String parseChat(String message) {
        // Both '&' and '$' work as colour prefixes, so "&aHi" and "$aHi" both become green text.
        message = ChatColor.translateAlternateColorCodes('&', message);
        message = ChatColor.translateAlternateColorCodes('$', message);

        return message;
    }

    public static void runCompat(PluginManager pm)
	    {
	    	// Check for compabitility issues
	    	// Spawny installed, disable; Essentials installed, give warning
	    	    		
	        if (pm.getPlugin("Spawny") != null) {
	        	  Log.severe("[FirstSpawn Error] Found plugin Spawny. We are not compatible! Disabling FirstSpawn");
	              pm.disablePlugin(plugin);
	        }
	        else if (pm.getPlugin("Essentials") != null) {
	        	Log.warning("[FirstSpawn] ***** Warning *****");
	        	Log.warning("[FirstSpawn] ***** Found plugin EssentialsSpawn. We are compatible with this. But you need to do something");
	        	Log.warning("[FirstSpawn] ***** Change 'respawn-listener-priority' in the config of Essentials to 'respawn-listener-priority: lowest'");
	        }
	    }

    public static void CheckVersionUpdate() {
    	if (plugin.AllowUpdateCheck)
    	{
			 // get latest version from url
		    try {
		        // A "FirstSpawn.updateURL" system property overrides the default address, and only
		        // the first line of the response is read.
		        URL url = new URL(System.getProperty("FirstSpawn.updateURL", "https://raw.github.com/plugin-author/FirstSpawn/master/VERSION"));
		        URLConnection yc = url.openConnection();
		        BufferedReader in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
		        String ServerVersion = in.readLine();
		        in.close();
		        
		        // An empty response makes readLine return null, which differs from a non-null
		        // current version and so flags an update.
		        if (Objects.equals(plugin.currentVersion, ServerVersion))
		        {
		        	plugin.updateAvailable = false;
		        }
		        else {
		        	plugin.updateAvailable = true;
		        }
		        
		    } catch (Exception e) {
		    	// On any failure updateAvailable keeps its previous value.
		    	Log.warning("[FirstSpawn] Could not connect to remote server to check for update. Exception said: " + e.getMessage());
		    }

    	}

    }


}
