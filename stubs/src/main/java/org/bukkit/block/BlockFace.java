// Stand-in of the Bukkit API (not Minecraft): the faces of a block.
package org.bukkit.block;

public enum BlockFace { NORTH, EAST, SOUTH, WEST, UP, DOWN }
