// Stand-in for a Bukkit block and its snapshots, not the real thing.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInBlock implements Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private String[] lines;
    private StandInInventory inventory;
    final List<ItemStack> dropped = new ArrayList<ItemStack>();

    StandInBlock(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    void setType(Material type) {
        this.type = type;
        lines = new String[] {"", "", "", ""};
        inventory = type == Material.CHEST ? new StandInInventory(27, new ChestState(this)) : null;
    }

    boolean isSign() { return type == Material.WALL_SIGN || type == Material.SIGN_POST; }

    StandInInventory inventory() { return inventory; }

    void writeLines(String[] text) { lines = Arrays.copyOf(text, 4); }

    /**
     * Nothing drops here, and a chest's items vanish with its inventory, unlike Bukkit, which
     * drops the block's items.
     */
    public boolean breakNaturally() {
        if (type == Material.AIR) return false;
        setType(Material.AIR);
        return true;
    }

    public Location getLocation() { return new Location(world, x, y, z); }

    public BlockState getState() {
        if (isSign()) return new SignState(this);
        return type == Material.CHEST ? new ChestState(this) : new State(this);
    }

    public Material getType() { return type; }

    public int getTypeId() { return type.getId(); }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    @Override
    public String toString() {
        String text = isSign() ? type + " " + String.join("|", lines) : inventory != null ? type + " " + inventory : type.toString();
        for (ItemStack item : dropped) text += ", dropped " + item.getType() + " x" + item.getAmount();
        return text;
    }

    static class State implements BlockState {
        final StandInBlock block;
        final Material type;

        State(StandInBlock block) {
            this.block = block;
            this.type = block.type;
        }

        public Block getBlock() { return block; }

        public boolean update(boolean force) {
            if (block.type != type) {
                if (!force) return false;
                block.setType(type);
            }
            return true;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof State && ((State) o).block == block && ((State) o).type == type;
        }

        @Override
        public int hashCode() { return block.hashCode() * 31 + type.ordinal(); }
    }

    static class SignState extends State implements Sign {
        private final String[] lines;

        SignState(StandInBlock block) {
            super(block);
            lines = block.lines.clone();
        }

        public String[] getLines() { return lines.clone(); }

        public String getLine(int index) { return lines[index]; }

        public void setLine(int index, String line) { lines[index] = line; }

        @Override
        public boolean update(boolean force) {
            if (!super.update(force)) return false;
            block.writeLines(lines);
            return true;
        }
    }

    static class ChestState extends State implements Chest {
        ChestState(StandInBlock block) { super(block); }

        public Inventory getInventory() { return block.inventory; }
    }
}
