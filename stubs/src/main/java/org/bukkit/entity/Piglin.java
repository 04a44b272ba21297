// Stand-in of the Bukkit API (not Minecraft): a piglin.
package org.bukkit.entity;

public interface Piglin extends LivingEntity {
    void setImmuneToZombification(boolean immune);
}
