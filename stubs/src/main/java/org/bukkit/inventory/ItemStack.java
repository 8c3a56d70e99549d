// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Immutable here, unlike Bukkit's ItemStack, whose type and amount can change.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int getAmount() { return amount; }

    public Material getType() { return type; }

    public int getTypeId() { return type.getId(); }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
