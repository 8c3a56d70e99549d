// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Chest extends BlockState, InventoryHolder {
    Inventory getInventory();
}
