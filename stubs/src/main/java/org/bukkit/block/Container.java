// Stand-in of the Bukkit API (not Minecraft): a block that holds an inventory.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {}
