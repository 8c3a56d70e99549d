// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Ignores plugin and allows rescheduling; Bukkit throws if already scheduled.
     */
    public BukkitTask runTask(Plugin plugin) {
        return ((StandInServer) Bukkit.getServer()).schedule(this, 0, 0, false);
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return ((StandInServer) Bukkit.getServer()).schedule(this, delay, period, false);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        return ((StandInServer) Bukkit.getServer()).schedule(this, delay, period, true);
    }
}
