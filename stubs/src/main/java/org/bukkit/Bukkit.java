// Stand-in for the Bukkit API (no registry serves it): the static access to the one running server.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit
{
	private static Server server;

	public static Server getServer()
	{
		return server;
	}

	public static void setServer(Server server)
	{
		Bukkit.server = server;
	}

	public static Logger getLogger()
	{
		return server.getLogger();
	}
}
