/*
 * Holds one player together with two Bukkit signs and an integer sign number, exposed only through
 * getters and setters; nothing here reads or writes sign text.
 */
package com.github.syvinex;

import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

public class MainLeaderboard
{
    Player player;
    /**
     * Starts at 1 and changes only through setSignNumber.
     */
    int number_sign = 1;
    /**
     * Both stay null until their setters run.
     */
    Sign first_sign, second_sign;

    public MainLeaderboard(Player player)
    {
        this.player = player;
    }

    public void setFirstSign (Sign first_sign) {this.first_sign = first_sign;}

    public Sign getFirstSign(){return first_sign;}

    public void setSecondSign (Sign second_sign) {this.second_sign = second_sign;}

    public Sign getSecondSign(){return second_sign;}

    public void setSignNumber(int number_sign)
    {
        this.number_sign = number_sign;
    }

    public int getSignNumber(){return this.number_sign;}

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    /**
     * Throws NullPointerException if the player passed in is null.
     */
    public String getPlayerName() {return this.player.getName();}

    public Player getPlayer () {return player;}
}
