// Stand-in of the Bukkit API (not Minecraft): something the server tells its listeners.
package org.bukkit.event;

public abstract class Event {}
