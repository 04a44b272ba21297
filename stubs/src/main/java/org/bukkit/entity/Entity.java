// Stand-in of the Bukkit API (not Minecraft): an entity in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    World getWorld();
    Location getLocation();
    boolean isGlowing();
    void setGlowing(boolean glowing);
    void remove();
}
