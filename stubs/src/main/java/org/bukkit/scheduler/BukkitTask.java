// Stand-in of the Bukkit API (not Minecraft): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {}
