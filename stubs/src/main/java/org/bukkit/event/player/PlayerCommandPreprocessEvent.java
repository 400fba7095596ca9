// Stand-in for the Bukkit API (no registry serves it): a player typed a line starting with '/';
// unless a handler cancels it, the server then runs the command.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent
{
	private final String message;

	public PlayerCommandPreprocessEvent(Player player, String message)
	{
		super(player);
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}
}
