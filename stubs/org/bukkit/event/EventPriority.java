// Stand-in for Bukkit's EventPriority: handlers run in this order, MONITOR last.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOWEST, LOW, HIGH and HIGHEST.
	 */
	NORMAL, MONITOR
}
