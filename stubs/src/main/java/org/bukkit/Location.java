// Stand-in of the Bukkit API (not Minecraft): a point in a world.
package org.bukkit;

import java.util.Objects;

/**
 * Unlike Bukkit's Location, this stub has no yaw or pitch, so they play no part in clone, equals
 * or hashCode.
 */
public class Location implements Cloneable {
    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public double distanceSquared(Location other) {
        // Unlike Bukkit, which throws when either location's world is null, this stub measures
        // between two locations whose worlds are both null.
        if (other == null || other.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    public double distance(Location other) { return Math.sqrt(distanceSquared(other)); }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    @Override
    public boolean equals(Object other) {
        return other instanceof Location location && location.world == world && location.x == x && location.y == y && location.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z); }

    /**
     * Unlike Bukkit, which prints a Location{world=...,x=...} form with exact coordinates, yaw and
     * pitch, this stub prints the world name and block coordinates.
     */
    @Override
    public String toString() { return (world == null ? "null" : world.getName()) + " " + getBlockX() + " " + getBlockY() + " " + getBlockZ(); }
}
