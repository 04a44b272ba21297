// Stand-in of the Bukkit API (not Minecraft): what the plugin asks of its server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's Server declares far more methods than these.
 */
public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    World getWorld(String name);
    List<World> getWorlds();
    Entity getEntity(UUID id);
    BlockData createBlockData(String data);
    int getSpawnRadius();
}
