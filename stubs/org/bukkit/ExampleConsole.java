// Stand-in for a server's console: runs the stand-in server in target/server and reads lines from
// standard input, as the README says, until the input ends and the server stops.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class ExampleConsole {
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("target/server"));
		server.start();
		Map<String, Player> players = new HashMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" +");
			if (line.startsWith("/")) {
				server.dispatchCommand(server.getConsole(), line.substring(1));
			} else if (words[0].equals("join")) {
				boolean op = words.length > 2 && words[2].equals("op");
				players.put(words[1], server.join(words[1], op, Arrays.copyOfRange(words, op ? 3 : 2, words.length)));
			} else if (words[0].equals("move")) {
				players.get(words[1]).teleport(new Location(server.getWorld("world"), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6])));
			} else if (words[0].equals("respawn")) {
				server.respawn(players.get(words[1]));
			} else if (words[0].equals("wait")) {
				server.tick(20 * Long.parseLong(words[1]));
			} else if (words[0].endsWith(":")) {
				players.get(words[0].substring(0, words[0].length() - 1)).chat(line.substring(line.indexOf(':') + 1).trim());
			}
		}
		server.stop();
	}
}
