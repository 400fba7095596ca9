// Stand-in for the economy plug-in that a server runs beside Vault: balances by player name, kept in
// memory, starting at 0. A withdrawal larger than the balance, or below 0, fails.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

public class MemoryEconomy implements Economy
{
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public double getBalance(String playerName)
	{
		Double balance = balances.get(playerName);
		return balance == null ? 0 : balance;
	}

	public void setBalance(String playerName, double amount)
	{
		balances.put(playerName, amount);
	}

	public EconomyResponse withdrawPlayer(String playerName, double amount)
	{
		if (amount < 0 || amount > getBalance(playerName))
			return new EconomyResponse(false);
		setBalance(playerName, getBalance(playerName) - amount);
		return new EconomyResponse(true);
	}

	public EconomyResponse depositPlayer(String playerName, double amount)
	{
		setBalance(playerName, getBalance(playerName) + amount);
		return new EconomyResponse(true);
	}
}
