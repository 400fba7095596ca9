// Stand-in for the Bukkit API (no registry serves it): a loaded plug-in.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin
{
	Server getServer();
}
