// Stand-in of the Bukkit API (not Minecraft): a snapshot of a block's extra state.
package org.bukkit.block;

public interface BlockState {
    /**
     * Does nothing and reports success here; Bukkit writes the state back to the block.
     */
    default boolean update() { return true; }
}
