// Stand-in for the Vault API, not the real thing.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double amount, balance;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.errorMessage = errorMessage;
    }
}
