/*
 * Holds one player's bank session: the player and sign given to the constructor, a state number
 * starting at 0, and a transfer amount and target player set later through setters.
 */
package com.github.syvinex;

import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

public class BankPlayer {
	
	Player player;
	Sign sign;
	int state = 0;
	int transferTemp = 0;
	Player transferPlayer;
	
	public BankPlayer(Player player, Sign sign) {
		this.player = player;
		this.sign = sign;
	}
	
	public Player getPlayer() {return player;}
	
	public Sign getSign() {return sign;}
	
	public int getState() {return state;}
	
	public void setState(int state) {this.state = state;}
	
	public void setTransferTemp(int transferTemp) {this.transferTemp = transferTemp;}
	
	public void setTransferPlayer(Player transferPlayer) {this.transferPlayer = transferPlayer;}
}
