// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    int broadcastMessage(String message);
    Player getPlayer(String name);
    OfflinePlayer getOfflinePlayer(String name);
    boolean isPrimaryThread();
}
