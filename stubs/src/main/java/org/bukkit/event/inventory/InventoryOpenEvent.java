// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryOpenEvent {
    private final Inventory inventory;

    public InventoryOpenEvent(Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
}
