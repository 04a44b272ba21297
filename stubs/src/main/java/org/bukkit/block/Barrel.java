// Stand-in of the Bukkit API (not Minecraft): a barrel.
package org.bukkit.block;

public interface Barrel extends Container {}
