// Stand-in for the Bukkit API (no registry serves it): the directions the plug-in looks in.
package org.bukkit.block;

public enum BlockFace
{
	NORTH(0, 0, -1), SOUTH(0, 0, 1), EAST(1, 0, 0), WEST(-1, 0, 0), UP(0, 1, 0);

	final int modX, modY, modZ;

	BlockFace(int modX, int modY, int modZ)
	{
		this.modX = modX;
		this.modY = modY;
		this.modZ = modZ;
	}
}
