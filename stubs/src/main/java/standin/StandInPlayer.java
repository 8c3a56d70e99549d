// Stand-in for a Bukkit player, not the real thing.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    /**
     * The holder is null here, unlike Bukkit, where a player's inventory has the player as its
     * holder.
     */
    private final StandInInventory inventory = new StandInInventory(36, null);
    final Set<String> permissions = new HashSet<String>();
    boolean op, online;
    int joins;
    double x, y = 64, z;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public void sendMessage(String message) { server.print(name + ": " + message); }

    public boolean hasPermission(String node) { return op || permissions.contains(node) || server.grantsByDefault(node); }

    public Player getPlayer() { return online ? this : null; }

    // Online, a player has played before from the second join on; offline, once known at all.
    public boolean hasPlayedBefore() { return joins > (online ? 1 : 0); }

    public boolean isOnline() { return online; }

    public PlayerInventory getInventory() { return inventory; }

    public Location getLocation() { return new Location(server, x, y, z); }

    public World getWorld() { return server; }

    /**
     * This is always false here, whereas Bukkit reports whether the player is sneaking.
     */
    public boolean isSneaking() { return false; }

    public void updateInventory() {
    }
}
