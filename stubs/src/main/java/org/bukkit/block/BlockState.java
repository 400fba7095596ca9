// Stand-in for the Bukkit API (no registry serves it): the state of a block with nothing in it.
package org.bukkit.block;

public class BlockState
{
}
