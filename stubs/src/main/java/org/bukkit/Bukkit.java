// Stand-in of the Bukkit API (not Minecraft): static access to the running stand-in server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * Unlike Bukkit, whose setServer throws once a server is already set, this stub lets the
     * server be replaced any number of times.
     */
    public static void setServer(Server value) { server = value; }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static Entity getEntity(UUID id) { return server.getEntity(id); }
    public static BlockData createBlockData(String data) { return server.createBlockData(data); }
    public static int getSpawnRadius() { return server.getSpawnRadius(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
