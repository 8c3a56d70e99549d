// Stand-in for the Bukkit API, not the real thing.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), DIRT(3), CHEST(54), SIGN_POST(63), WALL_SIGN(68), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266);

    private final int id;

    Material(int id) { this.id = id; }

    public int getId() { return id; }
}
