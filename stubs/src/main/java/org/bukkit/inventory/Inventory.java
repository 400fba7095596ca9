// Stand-in for the Bukkit API (no registry serves it): numbered slots of item stacks, null when empty.
package org.bukkit.inventory;

public class Inventory
{
	private final ItemStack[] contents;

	public Inventory(int size)
	{
		contents = new ItemStack[size];
	}

	/** Puts each item into the first empty slot; an item that finds none is lost. */
	public void addItem(ItemStack... items)
	{
		for (ItemStack item : items)
			for (int slot = 0; slot < contents.length; slot++)
				if (contents[slot] == null)
				{
					contents[slot] = item;
					break;
				}
	}

	/** Empties the slot that holds this very stack, as handed out by getContents. */
	public void remove(ItemStack item)
	{
		for (int slot = 0; slot < contents.length; slot++)
			if (contents[slot] == item)
				contents[slot] = null;
	}

	public ItemStack[] getContents()
	{
		return contents.clone();
	}

	public ItemStack getItem(int slot)
	{
		return contents[slot];
	}

	public void clear(int slot)
	{
		contents[slot] = null;
	}
}
