// Stand-in for an economy plug-in behind Vault, not the real thing: balances live in memory, and like
// many economy plug-ins it takes calls on the server's main thread only.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;

public class StandInEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<String, Double>();

    public String format(double amount) { return String.format("$%.2f", amount); }

    public double getBalance(String playerName) {
        if (!Bukkit.isPrimaryThread()) throw new IllegalStateException("Economy called off the main thread");
        Double balance = balances.get(playerName);
        return balance == null ? 0 : balance;
    }

    public boolean has(String playerName, double amount) { return getBalance(playerName) >= amount; }

    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        if (amount < 0 || !has(playerName, amount)) {
            return new EconomyResponse(0, getBalance(playerName), "Insufficient funds");
        }
        balances.put(playerName, getBalance(playerName) - amount);
        return new EconomyResponse(amount, getBalance(playerName), null);
    }

    public EconomyResponse depositPlayer(String playerName, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(playerName), "Cannot deposit negative funds");
        balances.put(playerName, getBalance(playerName) + amount);
        return new EconomyResponse(amount, getBalance(playerName), null);
    }
}
