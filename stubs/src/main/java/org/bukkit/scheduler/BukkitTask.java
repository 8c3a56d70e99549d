// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.scheduler;

public interface BukkitTask {
}
