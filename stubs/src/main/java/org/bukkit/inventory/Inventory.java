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
		{
			int slot = firstEmpty();
			if (slot != -1)
				contents[slot] = item;
		}
	}

	/** Takes each item's amount from the similar stacks, first slot first. */
	public void removeItem(ItemStack... items)
	{
		for (ItemStack item : items)
		{
			int left = item.getAmount();
			for (int slot = 0; slot < contents.length && left > 0; slot++)
				if (item.isSimilar(contents[slot]))
				{
					int taken = Math.min(left, contents[slot].getAmount());
					left -= taken;
					contents[slot].setAmount(contents[slot].getAmount() - taken);
					if (contents[slot].getAmount() == 0)
						contents[slot] = null;
				}
		}
	}

	/** The first empty slot, or -1 when there is none. */
	public int firstEmpty()
	{
		for (int slot = 0; slot < contents.length; slot++)
			if (contents[slot] == null)
				return slot;
		return -1;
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
