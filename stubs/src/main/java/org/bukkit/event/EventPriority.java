// Stand-in for the Bukkit API (no registry serves it): handlers run in this order.
package org.bukkit.event;

public enum EventPriority
{
	NORMAL, HIGHEST
}
