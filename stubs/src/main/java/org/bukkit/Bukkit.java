// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }

    /**
     * Can be reset, unlike Bukkit, which throws.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }

    public static ConsoleCommandSender getConsoleSender() { return (ConsoleCommandSender) server; }
}
