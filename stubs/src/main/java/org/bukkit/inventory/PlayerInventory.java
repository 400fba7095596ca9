// Stand-in for the Bukkit API (no registry serves it): a player's 36 slots, 0-8 the hotbar.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory
{
	private int heldItemSlot;

	public PlayerInventory()
	{
		super(36);
	}

	/** The held stack, or an AIR stack when the hand is empty. */
	public ItemStack getItemInHand()
	{
		ItemStack item = getItem(heldItemSlot);
		return item == null ? new ItemStack(Material.AIR, 1) : item;
	}

	public int getHeldItemSlot()
	{
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot)
	{
		heldItemSlot = slot;
	}
}
