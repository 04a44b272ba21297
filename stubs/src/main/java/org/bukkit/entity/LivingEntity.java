// Stand-in of the Bukkit API (not Minecraft): a mob or a player.
package org.bukkit.entity;

public interface LivingEntity extends Entity {}
