// Stand-in of the Bukkit API (not Minecraft): a plugin.
package org.bukkit.plugin;

public interface Plugin {}
