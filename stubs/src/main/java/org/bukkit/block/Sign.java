// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.block;

public interface Sign extends BlockState {
    String[] getLines();
    String getLine(int index);
    void setLine(int index, String line);
}
