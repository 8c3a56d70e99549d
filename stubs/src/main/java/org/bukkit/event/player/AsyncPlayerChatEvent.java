// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent {
    private final Player player;
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public String getMessage() { return message; }

    public Player getPlayer() { return player; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
