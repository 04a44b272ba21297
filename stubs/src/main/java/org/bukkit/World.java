// Stand-in of the Bukkit API (not Minecraft): a world of blocks and entities.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface World {
    String getName();
    long getSeed();
    Environment getEnvironment();
    Difficulty getDifficulty();
    int getSeaLevel();
    Location getSpawnLocation();
    Block getBlockAt(int x, int y, int z);
    int getHighestBlockYAt(int x, int z);
    Biome getBiome(int x, int y, int z);
    List<Entity> getEntities();
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> type);

    /**
     * Bukkit also has a CUSTOM environment, which this stub lacks.
     */
    enum Environment { NORMAL, NETHER, THE_END }
}
