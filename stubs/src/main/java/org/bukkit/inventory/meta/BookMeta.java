// Stand-in for the Bukkit API (no registry serves it): the title, author and pages of a book.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Unlike Bukkit, where BookMeta is an interface, this stub is a class whose equality and copies
 * cover only title, author and pages.
 */
public class BookMeta extends ItemMeta
{
	private String title, author;
	private List<String> pages = new ArrayList<String>();

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public List<String> getPages()
	{
		return new ArrayList<String>(pages);
	}

	public void addPage(String... pages)
	{
		this.pages.addAll(Arrays.asList(pages));
	}

	@Override
	public boolean equals(Object meta)
	{
		return meta instanceof BookMeta && Objects.equals(title, ((BookMeta) meta).title) && Objects.equals(author, ((BookMeta) meta).author)
			&& pages.equals(((BookMeta) meta).pages);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(title, author, pages);
	}

	@Override
	public BookMeta clone()
	{
		BookMeta meta = (BookMeta) super.clone();
		meta.pages = getPages();
		return meta;
	}
}
