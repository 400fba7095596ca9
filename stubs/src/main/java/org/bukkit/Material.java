// Stand-in for the Bukkit API (no registry serves it): the item and block types the plug-in and the
// server stand-in use (STONE for blocks that signs hang on).
package org.bukkit;

public enum Material
{
	AIR, STONE, CHEST, WALL_SIGN, SIGN_POST, WRITTEN_BOOK, BOOK_AND_QUILL
}
