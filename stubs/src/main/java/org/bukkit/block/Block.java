// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    boolean breakNaturally();
    Location getLocation();
    BlockState getState();
    Material getType();
    int getTypeId();
    World getWorld();
    int getX();
    int getY();
    int getZ();
}
