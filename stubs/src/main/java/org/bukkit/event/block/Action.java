// Stand-in for the Bukkit API (no registry serves it): the kind of click in a PlayerInteractEvent.
package org.bukkit.event.block;

public enum Action
{
	RIGHT_CLICK_BLOCK
}
