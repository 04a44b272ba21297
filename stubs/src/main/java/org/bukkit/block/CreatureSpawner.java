// Stand-in of the Bukkit API (not Minecraft): a mob spawner.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends BlockState {
    void setSpawnedType(EntityType type);
}
