// Stand-in of the Bukkit API (not Minecraft): a player opens an inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Not cancellable here, unlike Bukkit's InventoryOpenEvent.
 */
public class InventoryOpenEvent extends Event {
    private final Inventory inventory;

    public InventoryOpenEvent(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
}
