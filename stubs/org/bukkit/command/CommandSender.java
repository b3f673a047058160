// Stand-in for Bukkit's CommandSender (the console, or a player): prints each message it gets.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSender {
	private final String name;
	private final boolean op;
	private final Set<String> permissions = new HashSet<>();
	public final List<String> messages = new ArrayList<>();

	public CommandSender(String name, boolean op, String... permissions) {
		this.name = name;
		this.op = op;
		this.permissions.addAll(List.of(permissions));
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	// ops hold every permission, others those they were given
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[to " + name + "] " + message);
	}
}
