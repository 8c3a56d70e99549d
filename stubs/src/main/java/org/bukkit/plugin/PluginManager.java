// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void disablePlugin(Plugin plugin);
    Plugin getPlugin(String name);
    void registerEvents(Listener listener, Plugin plugin);
}
