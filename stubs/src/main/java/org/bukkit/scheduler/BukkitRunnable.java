// Stand-in for the Bukkit API (no registry serves it): a task for the server's main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable
{
	/** Runs the task after delay ticks, 20 to a second. */
	public void runTaskLater(Plugin plugin, long delay)
	{
		plugin.getServer().runTaskLater(this, delay);
	}
}
