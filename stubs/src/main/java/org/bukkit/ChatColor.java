// Stand-in for the Bukkit API (no registry serves it): the chat colours the plug-in uses.
package org.bukkit;

public enum ChatColor
{
	DARK_GREEN('2'), GOLD('6'), BLUE('9'), GREEN('a'), RED('c');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}
