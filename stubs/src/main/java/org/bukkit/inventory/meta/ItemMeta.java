// Stand-in for the Bukkit API (no registry serves it): the meta of an item that holds none of its own.
package org.bukkit.inventory.meta;

public class ItemMeta implements Cloneable
{
	@Override
	public boolean equals(Object meta)
	{
		return meta != null && meta.getClass() == getClass();
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode();
	}

	@Override
	public ItemMeta clone()
	{
		try
		{
			return (ItemMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
