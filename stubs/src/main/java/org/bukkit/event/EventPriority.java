// Stand-in of the Bukkit API (not Minecraft): the order in which listeners receive an event, MONITOR last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
