// Stand-in of the Bukkit API (not Minecraft): biomes.
package org.bukkit.block;

public enum Biome { PLAINS, FOREST, DESERT, SAVANNA, TAIGA, SWAMP, BADLANDS, OCEAN, DEEP_OCEAN, WARM_OCEAN, NETHER_WASTES, CRIMSON_FOREST, SOUL_SAND_VALLEY }
