// Stand-in for a Bukkit inventory, not the real thing.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private final InventoryHolder holder;

    public StandInInventory(int size, InventoryHolder holder) {
        this.slots = new ItemStack[size];
        this.holder = holder;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && amount > 0; s++) {
                    boolean fits = pass == 0 ? slots[s] != null && slots[s].getType() == items[i].getType() : slots[s] == null;
                    int have = slots[s] == null ? 0 : slots[s].getAmount();
                    // Every material stacks to 64 here, while Bukkit uses each item's own maximum
                    // stack size, such as 16 or 1.
                    if (!fits || have >= 64) continue;
                    int moved = Math.min(64 - have, amount);
                    slots[s] = new ItemStack(items[i].getType(), have + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) left.put(i, new ItemStack(items[i].getType(), amount));
        }
        return left;
    }

    public void clear() { Arrays.fill(slots, null); }

    public ItemStack[] getContents() { return slots.clone(); }

    public InventoryHolder getHolder() { return holder; }

    public void remove(Material material) {
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] != null && slots[s].getType() == material) slots[s] = null;
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (ItemStack item : slots) {
            if (item != null) out.append(out.length() > 1 ? ", " : "").append(item.getType()).append(" x").append(item.getAmount());
        }
        return out.append("]").toString();
    }
}
