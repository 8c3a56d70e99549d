// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    Block getBlockAt(int x, int y, int z);
    Item dropItem(Location location, ItemStack item);
}
