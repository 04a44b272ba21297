// Stand-in of the Bukkit API (not Minecraft): a block's type and properties.
package org.bukkit.block.data;

public interface BlockData {
    String getAsString();
}
