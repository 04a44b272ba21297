// Stand-in of the Bukkit API (not Minecraft): an event that a listener can cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
