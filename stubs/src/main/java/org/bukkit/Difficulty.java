// Stand-in of the Bukkit API (not Minecraft): a world's difficulty.
package org.bukkit;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
