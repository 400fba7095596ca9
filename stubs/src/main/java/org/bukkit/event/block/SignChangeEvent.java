// Stand-in for the Bukkit API (no registry serves it): a player writes a sign; the lines the
// handlers leave are the ones the sign gets.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class SignChangeEvent extends Event
{
	private final Player player;
	private final String[] lines;

	public SignChangeEvent(Player player, String[] lines)
	{
		this.player = player;
		this.lines = lines;
	}

	public Player getPlayer()
	{
		return player;
	}

	public String getLine(int index)
	{
		return lines[index];
	}

	public void setLine(int index, String line)
	{
		lines[index] = line;
	}
}
