// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class SignChangeEvent {
    private final Block block;
    private final Player player;
    private final String[] lines;

    public SignChangeEvent(Block block, Player player, String[] lines) {
        this.block = block;
        this.player = player;
        this.lines = lines;
    }

    public Block getBlock() { return block; }

    public String[] getLines() { return lines; }

    public Player getPlayer() { return player; }

    public void setLine(int index, String line) { lines[index] = line; }
}
