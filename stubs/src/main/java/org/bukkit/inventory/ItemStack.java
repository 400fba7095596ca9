// Stand-in for the Bukkit API (no registry serves it): a stack of items with its meta; the meta goes
// in and out as copies, as on a real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack
{
	private final Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type, int amount)
	{
		this.type = type;
		this.amount = amount;
		meta = type == Material.WRITTEN_BOOK || type == Material.BOOK_AND_QUILL ? new BookMeta() : new ItemMeta();
	}

	public ItemStack(ItemStack item)
	{
		this(item.type, item.amount);
		meta = item.meta.clone();
	}

	public Material getType()
	{
		return type;
	}

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	/** The same type and meta, whatever the amount. */
	public boolean isSimilar(ItemStack item)
	{
		return item != null && type == item.type && meta.equals(item.meta);
	}

	public ItemMeta getItemMeta()
	{
		return meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta)
	{
		this.meta = meta.clone();
		return true;
	}
}
