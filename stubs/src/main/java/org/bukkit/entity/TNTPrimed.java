// Stand-in of the Bukkit API (not Minecraft): primed TNT.
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
    int getFuseTicks();
    void setFuseTicks(int ticks);
}
