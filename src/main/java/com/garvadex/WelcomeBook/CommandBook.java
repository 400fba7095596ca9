/*
 * Handles the /book and /wbook commands of a Bukkit plugin. It branches first on how many
 * arguments were given and then on the subcommand word, and checks a permission node for each
 * action. Depending on the branch it prints usage, edits the written book in the player's hand,
 * builds a book from saved config data, or changes a config setting. Saved books live in the
 * plugin config under Books.<name> with BookName, AuthorName and BookPages keys, and every config
 * write goes through saveChanges. The get path also reads and updates a per-book, per-player
 * cooldown map held on the plugin object.
 */
package com.garvadex.WelcomeBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * Executor for the book commands. Every branch reports its outcome to the sender as a chat message
 * rather than through the return value.
 */
public class CommandBook implements CommandExecutor
{
	/**
	 * The owning plugin, set once in the constructor. The code below uses it for the config, the
	 * spawn cooldown map, the economy handle and setupEconomy.
	 */
	private Main plugin;

	// Constructor
	public CommandBook(Main plugin)
	{
		this.plugin = plugin;
	}

	/**
	 * Routes a call by args.length (0, 1, 2, 3, 4, or more) and then by args[0], compared without
	 * regard to case, so "/book LIST" and "/book list" take the same branch. Book names, by
	 * contrast, are matched case-sensitively against config keys, so a book saved as "Rules" is
	 * not found by "rules". Every path returns true, which keeps Bukkit from printing the
	 * plugin.yml usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{

		// ------------------------------------------- //
		// Checking for the '/book' or '/wbook' command //
		// ------------------------------------------- //

		if (commandLabel.equalsIgnoreCase("Book") || commandLabel.equalsIgnoreCase("WBook"))
		{

			// ------------------------------//
			// Checking if there are no args //
			// ------------------------------//

			if (args.length == 0)
			{
				// With no arguments the sender sees the help menu, but only with the Info node.
				if (sender.hasPermission("WelcomeBook.Info"))
				{
					sender.sendMessage(ChatColor.BLUE + "------------------ WelcomeBook v3.7 ------------------");
					sender.sendMessage(ChatColor.DARK_GREEN + "/Book export <name> - Export the held book to the config");
					sender.sendMessage(ChatColor.GOLD + "/Book get <name> - Spawn an already saved book");
					sender.sendMessage(ChatColor.DARK_GREEN + "/Book delete <name> - Delete an already saved book");
					sender.sendMessage(ChatColor.GOLD + "/Book list - List all saved books");
					sender.sendMessage(ChatColor.DARK_GREEN + "/Book settitle <name> - Change the title of the held book");
					sender.sendMessage(ChatColor.GOLD + "/Book setauthor <name> - Change the author of the held book");
					sender.sendMessage(ChatColor.DARK_GREEN + "/Book seteditable - Make the held book editable");
					sender.sendMessage(ChatColor.GOLD + "/Book give <player> <name> - Give the player a book.");
					sender.sendMessage(ChatColor.DARK_GREEN + "/Book reload - Reload the config.");
					sender.sendMessage(ChatColor.GOLD + "/Book config - View configuration commands");
					sender.sendMessage(ChatColor.DARK_GREEN + "/Book - View this help menu");
					sender.sendMessage(ChatColor.GOLD + "/gb - Obtain all books from the FirstJoin.BooksToGive list");
					sender.sendMessage("");
				} else {
					sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
				}

				// -------------------------------------------------//
				// Checking if only one arg is entered              //
				// -------------------------------------------------//

			} else if (args.length == 1) {
				// Most one-argument branches only print a usage line, because their subcommand
				// needs more words. List, seteditable, reload and config take no further argument,
				// so they do their real work here. For player-only subcommands the console gets
				// the player-only error rather than the usage line.
				if (args[0].equalsIgnoreCase("export"))
				{
					if (sender.hasPermission("WelcomeBook.Export"))
					{
						if (sender instanceof Player)
						{
							sender.sendMessage(ChatColor.RED + "Correct usage: /Book export <name>");
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is 'get'      //
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("get")) {
					// Get puts the book into the sender's own inventory, so only players are shown
					// the usage line.
					if (sender.hasPermission("WelcomeBook.Spawn"))
					{
						if (sender instanceof Player)
						{
							sender.sendMessage(ChatColor.RED + "Correct usage: /Book get <name>");
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is delete     //
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("delete")) {
					// Delete touches only the config, so there is no player check and the console
					// also gets the usage line.
					if (sender.hasPermission("WelcomeBook.Delete"))
					{
						sender.sendMessage(ChatColor.RED + "Correct usage: /Book delete <name>");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is list       //
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("list")) {
					if (sender.hasPermission("WelcomeBook.List"))
					{
						try
						{
							// getConfigurationSection returns null when there is no Books section,
							// so the chained getKeys throws the NullPointerException caught below.
							// getKeys(false) yields only the top-level book names, not their
							// BookName or BookPages children.
							Set<String> setList = plugin.getConfig().getConfigurationSection("Books").getKeys(false);
							List<String> stringList = new ArrayList<String>(setList);
							// An existing but empty Books section prints just this header with no
							// names under it.
							sender.sendMessage(ChatColor.BLUE + "Saved books:");
							for (String list : stringList)
							{
								sender.sendMessage(ChatColor.GREEN + list);
							}
							return true;
						} catch (NullPointerException e) {
							// Reached only when the Books section is missing altogether.
							sender.sendMessage(ChatColor.RED + "Error: No books are in the config.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is SetTitle   //
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("settitle")) {
					if (sender.hasPermission("WelcomeBook.SetTitle"))
					{
						if (sender instanceof Player)
						{
							sender.sendMessage(ChatColor.RED + "Correct usage: /Book settitle <name>");
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is SetAuthor  //
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("setauthor")) {
					if (sender.hasPermission("WelcomeBook.SetAuthor"))
					{
						if (sender instanceof Player)
						{
							sender.sendMessage(ChatColor.RED + "Correct usage: /Book setauthor <name>");
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is SetEditable //
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("seteditable")) {
					// Seteditable turns a held written book into an editable book and quill that
					// carries the same pages.
					if (sender.hasPermission("WelcomeBook.SetEditable"))
					{
						if (sender instanceof Player)
						{
							Player player = (Player) sender;
							// The type checks below run on a stack built from the held item. Any
							// type other than the two book materials ends at the invalid-item
							// error.
							ItemStack bookItem = new ItemStack(player.getInventory().getItemInHand());
							// A book and quill in hand is already editable, so nothing is changed.
							if (bookItem.getType() == Material.BOOK_AND_QUILL)
							{
								sender.sendMessage(ChatColor.RED + "Book is already editable!");
							} else {
								if (bookItem.getType() == Material.WRITTEN_BOOK)
								{
									// The held slot is emptied before the new book is added, so
									// addItem has at least that slot free. The new book lands
									// wherever addItem places it, which need not be the held slot.
									player.getInventory().clear(player.getInventory().getHeldItemSlot());
									BookMeta metaData = (BookMeta) bookItem.getItemMeta();
									List<String> pages = metaData.getPages();
									// Only the pages are copied; the written book's title and
									// author are not set on the book and quill. The result is one
									// item whatever the held amount was, so holding 3 written
									// books yields 1 editable book.
									ItemStack newBook = new ItemStack(Material.BOOK_AND_QUILL, 1);
									BookMeta newMetaData = (BookMeta) newBook.getItemMeta();
									for (String page : pages)
										newMetaData.addPage(page);
									newBook.setItemMeta(newMetaData);
									player.getInventory().addItem(newBook);
									// updateInventory sends the changed inventory to the client so
									// the swap shows at once.
									player.updateInventory();
									sender.sendMessage(ChatColor.GREEN + "Book is now editable!");
									return true;
								} else {
									sender.sendMessage(ChatColor.RED + "Error: Invalid item!");
								}
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is give       //
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("give")) {
					if (sender.hasPermission("WelcomeBook.Give"))
					{
						// Give needs a player and a book name, so one argument only shows usage.
						// The console also sees it, because the full give has no player check on
						// the sender.
						sender.sendMessage(ChatColor.RED + "Correct usage: /Book give <player> <book>");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ----------------------------------//
					// Checking if the arg is reload     // 
					// ----------------------------------//

				} else if (args[0].equalsIgnoreCase("reload")) {
					if (sender.hasPermission("WelcomeBook.Reload"))
					{
						// reloadConfig rereads the file from disk, so hand edits to the file take
						// effect. Edits made through this command are already on disk, since each
						// one goes through saveChanges.
						plugin.reloadConfig();
						sender.sendMessage(ChatColor.GREEN + "Configuration file reloaded!");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// Checking if the arg is config                //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("config")) {
					// Lists the four-argument settings that the args.length == 4 branch handles.
					if (sender.hasPermission("WelcomeBook.EditConfig"))
					{
						sender.sendMessage(ChatColor.BLUE + "------------------ WelcomeBook v3.7 ------------------");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config firstjoin change <true/false>");
						sender.sendMessage(ChatColor.GOLD + "/Book config firstjoin add <name>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config firstjoin remove <name>");
						sender.sendMessage(ChatColor.GOLD + "/Book config bookshop change <true/false>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config bookshopfee change <true/false>");
						sender.sendMessage(ChatColor.GOLD + "/Book config bookshopfee set <number>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config adminshopname set <name>");
						sender.sendMessage(ChatColor.GOLD + "/Book config getbookscooldown set <number>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config spawnbookscooldown set <number>");
						sender.sendMessage(ChatColor.GOLD + "/Book config bookshoplock change <true/false>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config variablecommands add <name>");
						sender.sendMessage(ChatColor.GOLD + "/Book config variablecommands remove <name>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config updatecheck change <true/false>");
						sender.sendMessage("");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// If the arg entered is not recognized         //
					// ---------------------------------------------//

				} else {
					// Only senders who can open the help menu are pointed to it; everyone else
					// gets the permission error.
					if (sender.hasPermission("WelcomeBook.Info"))
					{
						sender.sendMessage(ChatColor.RED + "Error: Unknown command, try /Book for help!");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}
				}

				// -------------------------------------------------//
				// Checking if there are two args entered           //
				// -------------------------------------------------//

			} else if (args.length == 2) {
				// Export copies the held written book's title, author and pages into
				// Books.<args[1]>. A name already in use is overwritten without warning. The name
				// becomes part of a dot-separated config path, so a name containing a dot lands in
				// a nested section.
				if (args[0].equalsIgnoreCase("export"))
				{
					if (sender.hasPermission("WelcomeBook.Export"))
					{
						if (sender instanceof Player)
						{
							Player player = (Player) sender;
							// Export reads the item in hand, which is why the sender must be a
							// player.
							ItemStack bookItem = new ItemStack(player.getInventory().getItemInHand());
							if (bookItem.getType() == Material.WRITTEN_BOOK)
							{
								BookMeta metaData = (BookMeta) bookItem.getItemMeta();
								List<String> pages = metaData.getPages();
								List<String> newPages = new ArrayList<String>();
								String bookName = metaData.getTitle();
								String authorName = metaData.getAuthor();
								// With CharFix off, pages are stored exactly as the book holds
								// them. With it on, each page's § colour codes become & codes
								// before storing, e.g. "§aHello" is stored as "&aHello". The title
								// and author are stored unchanged in both cases.
								if (!plugin.getConfig().getBoolean("CharFix.Enabled"))
								{
									plugin.getConfig().set("Books." + args[1] + ".BookName", bookName);
									plugin.getConfig().set("Books." + args[1] + ".AuthorName", authorName);
									plugin.getConfig().set("Books." + args[1] + ".BookPages", pages);
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Book exported!");
								} else if (plugin.getConfig().getBoolean("CharFix.Enabled")) {
									for (String page : pages)
										newPages.add(page.replaceAll("(§([a-f0-9l-or]))", "&$2"));
									plugin.getConfig().set("Books." + args[1] + ".BookName", bookName);
									plugin.getConfig().set("Books." + args[1] + ".AuthorName", authorName);
									plugin.getConfig().set("Books." + args[1] + ".BookPages", newPages);
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Book exported!");
									return true;
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Only written books can be exported!");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'get' command                            //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("get")) {
					if (sender.hasPermission("WelcomeBook.Spawn"))
					{
						if (sender instanceof Player)
						{
							// isConfigurationSection guards the lookup, so a missing Books section
							// gives null here instead of throwing as in the list branch.
							Set<String> setList = plugin.getConfig().isConfigurationSection("Books") ? plugin.getConfig().getConfigurationSection("Books").getKeys(false) : null;
							if (setList != null)
							{
								List<String> stringList = new ArrayList<String>(setList);
								// Exact, case-sensitive match against the saved book names.
								if (stringList.contains(args[1]))
								{
									// Besides the general Spawn node, each book needs its own
									// node, WelcomeBook.Spawn.<name>, or the wildcard
									// WelcomeBook.Spawn.*.
									if (sender.hasPermission("WelcomeBook.Spawn." + args[1]) || sender.hasPermission("WelcomeBook.Spawn.*"))
									{
										// The cooldown is stored in seconds and compared in
										// milliseconds below. A missing key reads as 0.
										long cooldown = plugin.getConfig().getLong("Cooldown.SpawnBooksCommand");
										// The plugin's map is keyed by book name. Each value maps
										// a player name to the time of that player's last get of
										// the book. A fresh inner map is used when the book has no
										// entry yet.
										HashMap<String, Long> hashMap = new HashMap<String, Long>();
										if (plugin.spawnBooksCommandCooldown.containsKey(args[1]))
											hashMap = plugin.spawnBooksCommandCooldown.get(args[1]);
										// A player is blocked while no more than cooldown*1000 ms
										// have passed since their last get of this book. Example
										// with a 30-second cooldown and a last get 12400 ms ago:
										// 12400 <= 30000 blocks, elapsedSeconds is 12400/1000 = 12
										// (integer division happens before Math.round), and
										// timeLeft is 30 - 12 = 18.
										if (hashMap.containsKey(sender.getName()) && System.currentTimeMillis() - hashMap.get(sender.getName()) <= cooldown * 1000L)
										{
											long elapsedSeconds = Math.round((System.currentTimeMillis() - hashMap.get(sender.getName())) / 1000L);
											long timeLeft = cooldown - elapsedSeconds;
											// A timeLeft of 1 or less uses the singular word. At
											// exactly 30000 ms under a 30-second cooldown the
											// check still blocks, with timeLeft 0.
											if (timeLeft >= 2)
											{
												sender.sendMessage(ChatColor.GOLD + "You can't get that book for another " + timeLeft + " seconds.");
											} else {
												sender.sendMessage(ChatColor.GOLD + "You can't get that book for another " + timeLeft + " second.");
											}
										} else {
											Player player = (Player) sender;
											List<String> pages = plugin.getConfig().getStringList("Books." + args[1] + ".BookPages");
											ItemStack bookItem = new ItemStack(Material.WRITTEN_BOOK, 1);
											BookMeta metaData = (BookMeta) bookItem.getItemMeta();
											// The timestamp is recorded, and the inner map stored
											// back on the plugin, before the book is built, so the
											// cooldown starts once the get is accepted. Storing
											// back is needed because a newly created inner map is
											// not in the plugin's map yet.
											hashMap.put(player.getName(), System.currentTimeMillis());
											plugin.spawnBooksCommandCooldown.put(args[1], hashMap);
											// Both branches build the same book from the saved
											// BookName, AuthorName and BookPages; they differ only
											// in whether & codes in the pages are turned back into
											// § codes. getStringList gives an empty list when
											// BookPages is missing, which yields a book with no
											// pages.
											if (!plugin.getConfig().getBoolean("CharFix.Enabled"))
											{
												metaData.setTitle(plugin.getConfig().getString("Books." + args[1] + ".BookName"));
												metaData.setAuthor(plugin.getConfig().getString("Books." + args[1] + ".AuthorName"));
												for (String page : pages)
													metaData.addPage(page);
												bookItem.setItemMeta(metaData);
												player.getInventory().addItem(bookItem);
												player.updateInventory();
												sender.sendMessage(ChatColor.GREEN + "Book added to inventory!");
												return true;
											} else if (plugin.getConfig().getBoolean("CharFix.Enabled")) {
												metaData.setTitle(plugin.getConfig().getString("Books." + args[1] + ".BookName"));
												metaData.setAuthor(plugin.getConfig().getString("Books." + args[1] + ".AuthorName"));
												for (String page : pages)
													metaData.addPage(page.replaceAll("(&([a-f0-9l-or]))", "§$2"));
												bookItem.setItemMeta(metaData);
												player.getInventory().addItem(bookItem);
												player.updateInventory();
												sender.sendMessage(ChatColor.GREEN + "Book added to inventory!");
												return true;
											}
										}
									} else {
										sender.sendMessage(ChatColor.RED + "Error: You do not have permission to get that book.");
									}
								} else {
									sender.sendMessage(ChatColor.RED + "Error: That book doesn't exist!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: There are no books in the config.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'delete' command                         //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("delete")) {
					// Delete works from the config alone, so the console may use it. The name is
					// checked first, so an unknown book gets an error instead of a silent null
					// write.
					if (sender.hasPermission("WelcomeBook.Delete"))
					{
						Set<String> setList = plugin.getConfig().isConfigurationSection("Books") ? plugin.getConfig().getConfigurationSection("Books").getKeys(false) : null;
						if (setList != null)
						{
							List<String> stringList = new ArrayList<String>(setList);
							if (stringList.contains(args[1]))
							{
								// Setting the path to null removes the whole Books.<name> entry
								// with all its keys. Nothing here removes the name from
								// FirstJoin.BooksToGive.
								plugin.getConfig().set("Books." + args[1], null);
								saveChanges();
								sender.sendMessage(ChatColor.GREEN + "Book deleted!");
							} else {
								sender.sendMessage(ChatColor.RED + "Error: That book doesn't exist!");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: There are no books in the config.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'list' command                           //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("list")) {
					if (sender.hasPermission("WelcomeBook.List"))
					{
						sender.sendMessage(ChatColor.RED + "Correct usage: /Book list");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'SetTitle' command                       //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("settitle")) {
					if (sender.hasPermission("WelcomeBook.SetTitle"))
					{
						if (sender instanceof Player)
						{
							Player player = (Player) sender;
							ItemStack bookItem = new ItemStack(player.getInventory().getItemInHand());
							// Only written books pass; a book and quill gets the same error as any
							// other item.
							if (bookItem.getType() == Material.WRITTEN_BOOK)
							{
								// As in seteditable, the held slot is emptied before the edited
								// stack goes back, which guarantees room. The stack keeps its
								// amount but may end up in another slot. The title can only be one
								// word, because command arguments are split on spaces.
								player.getInventory().clear(player.getInventory().getHeldItemSlot());
								BookMeta metaData = (BookMeta) bookItem.getItemMeta();
								// Only the title changes; the author and pages carried by the held
								// book stay as they were.
								metaData.setTitle(args[1]);
								bookItem.setItemMeta(metaData);
								player.getInventory().addItem(bookItem);
								player.updateInventory();
								sender.sendMessage(ChatColor.GREEN + "Book with new title added to inventory!");
							} else {
								sender.sendMessage(ChatColor.RED + "Error: You can only change the titles of books!");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'SetAuthor' command                      //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("setauthor")) {
					if (sender.hasPermission("WelcomeBook.SetAuthor"))
					{
						if (sender instanceof Player)
						{
							Player player = (Player) sender;
							ItemStack bookItem = new ItemStack(player.getInventory().getItemInHand());
							if (bookItem.getType() == Material.WRITTEN_BOOK)
							{
								// Same clear-then-add order as settitle, with the one-word args[1]
								// becoming the author and the title and pages kept.
								player.getInventory().clear(player.getInventory().getHeldItemSlot());
								BookMeta metaData = (BookMeta) bookItem.getItemMeta();
								metaData.setAuthor(args[1]);
								bookItem.setItemMeta(metaData);
								player.getInventory().addItem(bookItem);
								player.updateInventory();
								sender.sendMessage(ChatColor.GREEN + "Book with new author added to inventory!");
							} else {
								sender.sendMessage(ChatColor.RED + "Error: You can only change the authors of books!");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'SetEditable' command                    //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("seteditable")) {
					if (sender.hasPermission("WelcomeBook.SetEditable"))
					{
						if (sender instanceof Player)
						{
							// Seteditable takes no name, so an extra argument only shows usage.
							sender.sendMessage(ChatColor.RED + "Correct usage: /Book seteditable");
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'give' command                           // 
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("give")) {
					if (sender.hasPermission("WelcomeBook.Give"))
					{
						// Two arguments are still one short for give, which needs both a player
						// and a book.
						sender.sendMessage(ChatColor.RED + "Correct usage: /Book give <player> <book>");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'reload' command                         //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("reload")) {
					if (sender.hasPermission("WelcomeBook.Reload"))
					{
						sender.sendMessage(ChatColor.GREEN + "Correct usage: /Book reload");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// The 'config' command                         //
					// ---------------------------------------------//

				} else if (args[0].equalsIgnoreCase("config")) {
					if (sender.hasPermission("WelcomeBook.EditConfig"))
					{
						// The same config help menu as with one argument; any second word after
						// config shows it.
						sender.sendMessage(ChatColor.BLUE + "------------------ WelcomeBook v3.7 ------------------");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config firstjoin change <true/false>");
						sender.sendMessage(ChatColor.GOLD + "/Book config firstjoin add <name>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config firstjoin remove <name>");
						sender.sendMessage(ChatColor.GOLD + "/Book config bookshop change <true/false>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config bookshopfee change <true/false>");
						sender.sendMessage(ChatColor.GOLD + "/Book config bookshopfee set <number>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config adminshopname set <name>");
						sender.sendMessage(ChatColor.GOLD + "/Book config getbookscooldown set <number>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config spawnbookscooldown set <number>");
						sender.sendMessage(ChatColor.GOLD + "/Book config bookshoplock change <true/false>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config variablecommands add <name>");
						sender.sendMessage(ChatColor.GOLD + "/Book config variablecommands remove <name>");
						sender.sendMessage(ChatColor.DARK_GREEN + "/Book config updatecheck change <true/false>");
						sender.sendMessage("");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}

					// ---------------------------------------------//
					// If the command is not recognized             //
					// ---------------------------------------------//

				} else {
					if (sender.hasPermission("WelcomeBook.Info"))
					{
						sender.sendMessage(ChatColor.RED + "Error: Unknown command, try /Book for help!");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}
				}

				// -------------------------------------------------//
				// Checking if there are three args entered         //
				// -------------------------------------------------//

			} else if (args.length == 3) {
				if (args[0].equalsIgnoreCase("give"))
				{
					if (sender.hasPermission("WelcomeBook.Give"))
					{
						// Names longer than 16 characters are refused before any player lookup.
						if (args[1].length() <= 16)
						{
							// getPlayerExact returns null unless an online player has that full
							// name, so a partial name such as "Ste" does not find "Steve".
							Player player = Bukkit.getServer().getPlayerExact(args[1]);
							if (player != null)
							{
								if (player.isOnline())
								{
									// Same null-safe book lookup as get, with the book name taken
									// from args[2].
									Set<String> setList = plugin.getConfig().isConfigurationSection("Books") ? plugin.getConfig().getConfigurationSection("Books").getKeys(false) : null;
									if (setList != null)
									{
										List<String> stringList = new ArrayList<String>(setList);
										if (stringList.contains(args[2]))
										{
											// The per-book node is checked on the sender; the
											// receiving player needs no permission. Give has no
											// cooldown, so a sender with WelcomeBook.Give.* can
											// hand out any saved book repeatedly, and the console
											// may give too.
											if (sender.hasPermission("WelcomeBook.Give." + args[2]) || sender.hasPermission("WelcomeBook.Give.*"))
											{
												List<String> pages = plugin.getConfig().getStringList("Books." + args[2] + ".BookPages");
												ItemStack bookItem = new ItemStack(Material.WRITTEN_BOOK, 1);
												BookMeta metaData = (BookMeta) bookItem.getItemMeta();
												// Builds the book exactly as get does, including the
												// CharFix page conversion, then places it in the
												// target player's inventory.
												if (!plugin.getConfig().getBoolean("CharFix.Enabled"))
												{
													metaData.setTitle(plugin.getConfig().getString("Books." + args[2] + ".BookName"));
													metaData.setAuthor(plugin.getConfig().getString("Books." + args[2] + ".AuthorName"));
													for (String page : pages)
														metaData.addPage(page);
													bookItem.setItemMeta(metaData);
													player.getInventory().addItem(bookItem);
													player.updateInventory();
													sender.sendMessage(ChatColor.GREEN + "Book given to player!");
													return true;
												} else if (plugin.getConfig().getBoolean("CharFix.Enabled")) {
													metaData.setTitle(plugin.getConfig().getString("Books." + args[2] + ".BookName"));
													metaData.setAuthor(plugin.getConfig().getString("Books." + args[2] + ".AuthorName"));
													for (String page : pages)
														metaData.addPage(page.replaceAll("(&([a-f0-9l-or]))", "§$2"));
													bookItem.setItemMeta(metaData);
													player.getInventory().addItem(bookItem);
													player.updateInventory();
													sender.sendMessage(ChatColor.GREEN + "Book given to player!");
													return true;
												}
											} else {
												sender.sendMessage(ChatColor.RED + "Error: You do not have permission to give that book.");
											}
										} else {
											sender.sendMessage(ChatColor.RED + "Error: That book doesn't exist!");
										}
									} else {
										sender.sendMessage(ChatColor.RED + "Error: There are no books in the config.");
									}
								} else {
									sender.sendMessage(ChatColor.RED + "Error: Player must be online.");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Player not found.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: Player names can't be longer than 16 characters.");
						}
					}	else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}
				} else {
					if (sender.hasPermission("WelcomeBook.Info"))
					{
						sender.sendMessage(ChatColor.RED + "Error: Unknown command, try /Book for help!");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}
				}

				// ----------------------------------------------//
				// Checking if there are four args entered       //
				// ----------------------------------------------//

			} else if (args.length == 4) {
				// Four arguments are used only by "/book config <setting> <action> <value>".
				// args[1] picks the setting and args[2] the action, both compared without regard
				// to case.
				if (args[0].equalsIgnoreCase("config"))
				{
					if (args[1].equalsIgnoreCase("FirstJoin"))
					{
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("change"))
							{
								// Only "true" or "false" pass, in any letter case.
								// Boolean.parseBoolean also ignores case, so "TRUE" stores true.
								if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false"))
								{
									plugin.getConfig().set("FirstJoin.Enabled", Boolean.parseBoolean(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: Must be true or false!");
								}
							} else if (args[2].equalsIgnoreCase("add")) {
								// The name must match a saved book before it can be added. It is
								// appended even if already listed, so adding it twice stores it
								// twice.
								Set<String> setList = plugin.getConfig().isConfigurationSection("Books") ? plugin.getConfig().getConfigurationSection("Books").getKeys(false) : null;
								if (setList != null)
								{
									List<String> stringList = new ArrayList<String>(setList);
									if (stringList.contains(args[3]))
									{
										// The list is read, changed and written back with set
										// before saving, so the change ends up in the config that
										// saveChanges writes.
										List<String> firstJoinList = plugin.getConfig().getStringList("FirstJoin.BooksToGive");
										firstJoinList.add(args[3]);
										plugin.getConfig().set("FirstJoin.BooksToGive", firstJoinList);
										saveChanges();

										sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
									} else {
										sender.sendMessage(ChatColor.RED + "Error: The name you entered does not match any book!");
									}
								} else {
									sender.sendMessage(ChatColor.RED + "Error: There are no books in the config.");
								}
							} else if (args[2].equalsIgnoreCase("remove")) {
								List<String> firstJoinList = plugin.getConfig().getStringList("FirstJoin.BooksToGive");
								// Removal does not require the book to still exist, so names of
								// deleted books can be taken out. List.remove drops only the first
								// matching entry, so a name added twice needs two removes.
								if (firstJoinList.contains(args[3]))
								{
									firstJoinList.remove(args[3]);
									plugin.getConfig().set("FirstJoin.BooksToGive", firstJoinList);
									saveChanges();

									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: The book you entered isn't in the list!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("BookShop")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("change"))
							{
								if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false"))
								{
									plugin.getConfig().set("BookShop.Enabled", Boolean.parseBoolean(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
									// Turning the shop on calls setupEconomy only while the plugin
									// has no economy handle. The sender is told to watch the
									// console for its progress.
									if (args[3].equalsIgnoreCase("true"))
									{
										if (plugin.econ == null)
										{
											sender.sendMessage(ChatColor.GREEN + "Setting up economy, please watch the console for information.");
											plugin.setupEconomy();
										}
									} else if (args[3].equalsIgnoreCase("false")) {
										if (plugin.econ != null)
										{
											if (plugin.econ == null)
											{
												return true;
											}
											return true;
										}
									}
								} else {
									sender.sendMessage(ChatColor.RED + "Error: Must be true or false!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("BookShopFee")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("change"))
							{
								if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false"))
								{
									plugin.getConfig().set("BookShop.Fee.Enabled", Boolean.parseBoolean(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: Must be true or false!");
								}
							} else if (args[2].equalsIgnoreCase("set")) {
								try
								{
									// Double.parseDouble throws NumberFormatException, a subclass
									// of IllegalArgumentException, for input such as "abc", and
									// nothing is saved. Inputs such as "-5" or "1e3" (1000.0)
									// parse and are stored as given.
									Double.parseDouble(args[3]);
									plugin.getConfig().set("BookShop.Fee.Amount", Double.parseDouble(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} catch (IllegalArgumentException e) {
									sender.sendMessage(ChatColor.RED + "Error: Amount must be a number!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("GetBooksCooldown")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("set"))
							{
								try
								{
									// Long.parseLong accepts only whole numbers, so "30" is stored
									// but "2.5" or "30s" reach the error. Negative numbers are
									// stored as given.
									Long.parseLong(args[3]);
									plugin.getConfig().set("Cooldown.GetBooksCommand", Long.parseLong(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} catch (IllegalArgumentException e) {
									sender.sendMessage(ChatColor.RED + "Error: Amount must be a number!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("SpawnBooksCooldown")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("set"))
							{
								try
								{
									Long.parseLong(args[3]);
									// This is the value the get branch reads as seconds. With 0, a
									// player is blocked only when the next get comes in the same
									// millisecond as the last one.
									plugin.getConfig().set("Cooldown.SpawnBooksCommand", Long.parseLong(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} catch (IllegalArgumentException e) {
									sender.sendMessage(ChatColor.RED + "Error: Amount must be a number!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("AdminShopName")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("set"))
							{
								// The shop name is stored as the single word typed, with no
								// further checks.
								plugin.getConfig().set("BookShop.AdminShopName", args[3]);
								saveChanges();
								sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("BookShopLock")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("change"))
							{
								if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false"))
								{
									plugin.getConfig().set("BookShop.Lock.Enabled", Boolean.parseBoolean(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: Must be true or false!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("VariableCommands")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("add"))
							{
								// Add and remove both require a leading slash. Add appends even
								// when the entry is already present. Remove writes the list back
								// and reports a change even when the entry was not in it.
								if (args[3].startsWith("/"))
								{
									List<String> variableCommandsList = plugin.getConfig().getStringList("VariableCommands");
									variableCommandsList.add(args[3]);
									plugin.getConfig().set("VariableCommands", variableCommandsList);
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: The command must start with a forward slash.");
								}
							} else if (args[2].equalsIgnoreCase("remove")) {
								if (args[3].startsWith("/"))
								{
									List<String> variableCommandsList = plugin.getConfig().getStringList("VariableCommands");
									variableCommandsList.remove(args[3]);
									plugin.getConfig().set("VariableCommands", variableCommandsList);
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: The command must start with a forward slash.");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else if (args[1].equalsIgnoreCase("UpdateCheck")) {
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							if (args[2].equalsIgnoreCase("change"))
							{
								if (args[3].equalsIgnoreCase("true") || args[3].equalsIgnoreCase("false"))
								{
									// Stores the flag only; nothing here runs an update check.
									plugin.getConfig().set("UpdateCheck.Enabled", Boolean.parseBoolean(args[3]));
									saveChanges();
									sender.sendMessage(ChatColor.GREEN + "Configuration setting changed!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: Must be true or false!");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					} else {
						// A setting word that matches none above gets the syntax hint if the
						// sender may edit the config, otherwise the permission error.
						if (sender.hasPermission("WelcomeBook.EditConfig"))
						{
							sender.sendMessage(ChatColor.RED + "Error: Wrong command syntax, try /Book config for help.");
						} else {
							sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
						}
					}
				} else {
					// Four arguments not starting with config have no meaning.
					if (sender.hasPermission("WelcomeBook.Info"))
					{
						sender.sendMessage(ChatColor.RED + "Error: Unknown command, try /Book for help!");
					} else {
						sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
					}
				}

				// -------------------------------------------------//
				// If more than four args is entered                //
				// -------------------------------------------------//

			} else {
				// No subcommand takes five or more arguments.
				if (sender.hasPermission("WelcomeBook.Info"))
				{
					sender.sendMessage(ChatColor.RED + "Error: Unknown command, try /Book for help!");
				} else {
					sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command.");
				}
			}
		}
		return true;
	}

	// Save changes
	private void saveChanges()
	{
		// Saving must come before reloading. Reloading first would reread the old file and discard
		// the pending set calls, while this order leaves the in-memory config equal to what was
		// just written.
		plugin.saveConfig();
		plugin.reloadConfig();
	}
}
