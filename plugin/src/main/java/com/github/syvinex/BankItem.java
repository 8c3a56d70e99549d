/*
 * Pairs a player with an item string, both given to the constructor.
 */
package com.github.syvinex;

import org.bukkit.entity.Player;

public class BankItem {
	
	Player player;
	String item;
	
	public BankItem(Player player, String item) {
		this.player = player;
		this.item = item;
	}
}
