// Stand-in for Vault's economy API (no registry serves it): the calls the plug-in makes.
package net.milkbowl.vault.economy;

public interface Economy
{
	EconomyResponse withdrawPlayer(String playerName, double amount);

	EconomyResponse depositPlayer(String playerName, double amount);
}
