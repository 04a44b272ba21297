// Stand-in of the Bukkit API (not Minecraft): a 16x16 column of a world.
package org.bukkit;

/**
 * Bukkit's Chunk declares many more methods; this one declares three.
 */
public interface Chunk {
    World getWorld();
    int getX();
    int getZ();
}
