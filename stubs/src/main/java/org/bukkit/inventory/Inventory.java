// Stand-in of the Bukkit API (not Minecraft): slots of items.
package org.bukkit.inventory;

import org.bukkit.Location;

public interface Inventory {
    int getSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack item);
    boolean isEmpty();
    InventoryHolder getHolder();
    Location getLocation();
}
