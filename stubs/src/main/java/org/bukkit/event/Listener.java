// Stand-in of the Bukkit API (not Minecraft): a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {}
