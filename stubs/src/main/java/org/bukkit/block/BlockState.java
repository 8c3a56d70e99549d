// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.block;

public interface BlockState {
    Block getBlock();
    boolean update(boolean force);
}
