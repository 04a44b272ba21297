package com.yourname.ruinedstructures999;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Handles the logic for structure generation. Listens for chunk load events,
 * determines if a structure can spawn based on chance and world-specific rules,
 * and then queues the structure for generation.
 */
public class StructureSpawningListener implements Listener {

    private final RuinedStructures999 plugin;

    public StructureSpawningListener(RuinedStructures999 plugin) {
        this.plugin = plugin;
    }

    /**
     * Each structure is rolled independently, so several can be queued from one new chunk.
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Only attempt to spawn structures in newly generated chunks.
        if (!event.isNewChunk()) return;

        String worldName = event.getWorld().getName();

        // If spawning is disabled in this world, do nothing.
        if (plugin.isWorldDisabled(worldName)) {
            return;
        }

        for (RuinedStructures999.Structure structure : plugin.getStructures().values()) {
            // Check if this specific structure is allowed to spawn in this world.
            if (!plugin.isStructureEnabledInWorld(structure.getName().toLowerCase(Locale.ROOT), worldName)) continue;

            // Check against the structure's world-specific spawn chance.
            if (plugin.getDeterministicRandom(event.getChunk(), structure.getName()) < structure.getSpawnChance(worldName)) {
                Location loc = structure.findValidSpawnLocation(event.getChunk());
                if (loc == null) continue; // Could not find a suitable spot in the chunk.

                // Overlap is tested after a spot is chosen, because it depends on the exact
                // location.
                if (plugin.hasNearbyGeneratedStructure(loc)) {
                    plugin.debugInfo("Skipped " + structure.getName() + " due to overlap radius near " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
                    continue;
                }

                // Queue the structure for generation.
                plugin.queueGeneration(structure, loc);
            }
        }
    }
}
