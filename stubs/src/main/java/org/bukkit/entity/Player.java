// Stand-in of the Bukkit API (not Minecraft): a player.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends LivingEntity, CommandSender {}
