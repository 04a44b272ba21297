// Stand-in of the Bukkit API (not Minecraft): a chest.
package org.bukkit.block;

public interface Chest extends Container {}
