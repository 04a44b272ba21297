/*
 * Base for the plugin tests. It starts a fresh server on a per-test temporary folder, loads the
 * compiled plugin, and drives it by console lines whose output run() joins together. Helpers edit
 * config.yml and reload, build a structure and return its record, and find registered chests and
 * container inventories. Tests must call start() before the other helpers, and stop() runs after
 * every test.
 */
package com.yourname.ruinedstructures999;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the plugin on the stand-in server the way a server loads it, and drives it through its console. */
abstract class PluginTestBase {
    /**
     * JUnit gives each test its own empty folder and deletes it afterwards.
     */
    @TempDir
    Path folder;
    StandInServer server;

    String start() throws Exception {
        server = new StandInServer(folder.toFile());
        // Loads the plugin from the build output directory and returns the load log.
        return server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        // The check allows tests that already stopped the server; clearing the field makes a
        // second call do nothing.
        if (server != null) server.stop();
        server = null;
    }

    File data(String name) { return folder.resolve("plugins/RuinedStructures999/" + name).toFile(); }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    /** Sets config.yml keys (path, value, path, value, ...), then /rs999 reload. */
    void configure(Object... pathsAndValues) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        // Arguments are taken in pairs; a null value removes the key, and an odd count throws.
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        try {
            config.save(data("config.yml"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // Reloading from the console avoids the player's permission state.
        run("console rs999 reload");
    }

    /** /spawnstructure at the given spot, then a tick; the record built there, or null. */
    StructureRecord spawn(String name, String world, int x, int y, int z) {
        // The tick is needed because builds are queued and only placed on a tick; the record must
        // match the origin exactly.
        run("tp " + world + " " + x + " " + y + " " + z, "/spawnstructure " + name, "tick");
        return records(name).stream().filter(r -> r.getOriginX() == x && r.getOriginY() == y && r.getOriginZ() == z).findFirst().orElse(null);
    }

    static List<StructureRecord> records(String type) {
        return RuinedStructures999.plugin.getStructureRecords().values().stream().filter(r -> r.getType().equals(type)).toList();
    }

    static World world(String name) { return Bukkit.getWorld(name); }

    /** A chest inside the record's box that the plugin registered, or null. */
    static Location registeredChest(StructureRecord record) {
        World world = record.getOrigin().getWorld();
        // The bounds are inclusive on all three axes.
        for (int x = record.getMinX(); x <= record.getMaxX(); x++) {
            for (int y = record.getMinY(); y <= record.getMaxY(); y++) {
                for (int z = record.getMinZ(); z <= record.getMaxZ(); z++) {
                    Location location = new Location(world, x, y, z);
                    // Only CHEST blocks are considered, so a registered barrel is never returned.
                    if (world.getBlockAt(x, y, z).getType() == Material.CHEST
                            && record.getType().equals(RuinedStructures999.plugin.getStructureTypeForChest(location))) return location;
                }
            }
        }
        return null;
    }

    static Inventory inventory(Location location) {
        // Throws ClassCastException if the block there is not a container.
        return ((Container) location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()).getState()).getInventory();
    }

    static String at(Location location) { return location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ(); }
}
