// Stand-in for the Bukkit API (no registry serves it): an event that the server hands to listeners;
// a cancelled one stays visible to later handlers, and the server acts on its final state.
package org.bukkit.event;

public abstract class Event
{
	private boolean cancelled;

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
}
