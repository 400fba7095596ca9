// Stand-in for the Bukkit API (no registry serves it): a command named in plugin.yml and its executor.
package org.bukkit.command;

public class Command
{
	private final String name;
	private CommandExecutor executor;

	public Command(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public CommandExecutor getExecutor()
	{
		return executor;
	}

	public void setExecutor(CommandExecutor executor)
	{
		this.executor = executor;
	}
}
