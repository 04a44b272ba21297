package com.yourname.ruinedstructures999;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Tells whether a structure may be built at a location: not inside the server's
 * spawn protection around the world spawn.
 */
public class ProtectionHook {

    private final RuinedStructures999 plugin;

    public ProtectionHook(RuinedStructures999 plugin) {
        this.plugin = plugin;
    }

    public boolean canBuild(Location location) {
        Location spawn = location.getWorld().getSpawnLocation();
        int radius = Bukkit.getSpawnRadius();
        boolean protectedSpot = radius > 0 && Math.abs(location.getBlockX() - spawn.getBlockX()) <= radius
                && Math.abs(location.getBlockZ() - spawn.getBlockZ()) <= radius;
        if (protectedSpot) plugin.debugInfo("Spawn protection refuses a build at " + location.getBlockX() + ", " + location.getBlockZ());
        return !protectedSpot;
    }
}
