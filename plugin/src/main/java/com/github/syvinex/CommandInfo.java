/*
 * Answers the info command with two lines read from the sender's own player file: the loan,
 * formatted as money by the economy, and the pending tax as a bare number, each after the plugin
 * tag and a translated label.
 */
package com.github.syvinex;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CommandInfo implements CommandExecutor {
	
	Demoplugin plugin;
	
	public CommandInfo(Demoplugin plugin) {
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// With no file yet, both values read 0.
		File datosp = new File(plugin.getDataFolder() + File.separator + "pdata" + File.separator + sender.getName() + ".yml");
		FileConfiguration deudap = YamlConfiguration.loadConfiguration(datosp);
		sender.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + plugin.traducir("infoloan") + Demoplugin.econ.format(deudap.getInt("user.loan")));
		sender.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + plugin.traducir("infopendingtax") + deudap.getInt("user.pendingtax"));
		return true;
	}
}
