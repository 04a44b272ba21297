// Stand-in of the Bukkit API (not Minecraft): an item's extra data.
package org.bukkit.inventory.meta;

public interface ItemMeta {}
