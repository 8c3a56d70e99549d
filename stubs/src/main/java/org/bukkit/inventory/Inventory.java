// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public interface Inventory {
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void clear();
    ItemStack[] getContents();
    InventoryHolder getHolder();
    void remove(Material material);
}
