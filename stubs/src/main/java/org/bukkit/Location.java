// Stand-in for the Bukkit API (no registry serves it): a changeable position in the world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location
{
	private final World world;
	private final double x, z;
	private double y;

	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getY()
	{
		return y;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	public Block getBlock()
	{
		return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}
}
