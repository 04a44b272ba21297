// Stand-in of the Bukkit API (not Minecraft): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
