// Stand-in for the Bukkit API (no registry serves it): a block of the world. Its state is the live
// Sign or Chest for those types, so what is written on it or put into it stays.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block
{
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private BlockState state = new BlockState();

	public Block(World world, int x, int y, int z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType()
	{
		return type;
	}

	public void setType(Material type)
	{
		this.type = type;
		if (type == Material.CHEST)
			state = new Chest();
		else if (type == Material.WALL_SIGN || type == Material.SIGN_POST)
			state = new Sign();
		else
			state = new BlockState();
	}

	public BlockState getState()
	{
		return state;
	}

	/** A new Location each call, so moving it leaves the block where it is. */
	public Location getLocation()
	{
		return new Location(world, x, y, z);
	}

	public Block getRelative(BlockFace face)
	{
		return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
	}
}
