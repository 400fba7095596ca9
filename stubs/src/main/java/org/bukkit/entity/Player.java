// Stand-in for the Bukkit API (no registry serves it): a player, with the permissions, op status and
// inventory that the server stand-in gives. An op holds every permission; nodes match exactly.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender
{
	private final String name;
	private final Set<String> permissions = new HashSet<String>();
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op, online, playedBefore;

	public Player(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public boolean hasPermission(String name)
	{
		return op || permissions.contains(name);
	}

	public void sendMessage(String message)
	{
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	public PlayerInventory getInventory()
	{
		return inventory;
	}

	public void updateInventory()
	{
	}

	public boolean hasPlayedBefore()
	{
		return playedBefore;
	}

	public boolean isOnline()
	{
		return online;
	}

	public void setOp(boolean op)
	{
		this.op = op;
	}

	public void addPermission(String name)
	{
		permissions.add(name);
	}

	public void setOnline()
	{
		online = true;
	}

	/** Called by the server after the join event, so the first join sees hasPlayedBefore false. */
	public void setPlayedBefore()
	{
		playedBefore = true;
	}
}
