// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    Player getPlayer();
    boolean hasPlayedBefore();
    boolean isOnline();
}
