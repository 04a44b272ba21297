// Stand-in of the Bukkit API (not Minecraft): who runs a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
}
