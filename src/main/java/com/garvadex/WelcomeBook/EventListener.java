/*
 * Handles the plugin's player-facing events. It gives configured written books to first-time
 * players, turns signs reading "[BookShop]" into paid book shops that sell from a chest placed
 * directly below, and guards those shops from other players opening or breaking them. It also
 * tells permitted players about an update and answers the configured book commands. All handlers
 * read the live config and share state through the Main instance: the economy hook `econ`, the
 * `update` and `version` fields, and the per-book cooldown map `spawnBooksCommandCooldown`. A shop
 * counts as active only when its first line is exactly ChatColor.BLUE + "[BookShop]". onCreateShop
 * writes that marker, and every shop and lock handler tests for it.
 */
package com.garvadex.WelcomeBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every handler reads settings through `plugin` on each event, so config values apply without
 * caching here.
 */
public class EventListener implements Listener {
	
	/**
	 * The owning plugin supplies the config, the Vault economy (`econ`, which may be null), the
	 * update flag and version text, and the cooldown map.
	 */
	private Main plugin;
	
	public EventListener(Main plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Field initializers run before the constructor body, so the logger is ready before any
	 * handler fires.
	 */
	private Logger logger = Bukkit.getLogger();
	
	/**
	 * Accepts zero and any finite positive price. NaN fails the `>= 0` test and positive infinity
	 * fails the second test, so "NaN" or "Infinity" written on a sign are both rejected.
	 */
	private static boolean isValidPrice(double price) {
		return price >= 0 && !Double.isInfinite(price);
	}
	
	/**
	 * Give player books on join.
	 */
	@EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
		
		// Books are handed out only when the FirstJoin feature is switched on and only to players
		// the server has never seen before.
		if (plugin.getConfig().getBoolean("FirstJoin.Enabled")) {
			
			Player player = event.getPlayer();
			
			if (!player.hasPlayedBefore()) {
				
				// Each entry names a key under the Books section. An empty list simply skips the
				// loop and gives nothing.
				List<String> books = plugin.getConfig().getStringList("FirstJoin.BooksToGive");
				
				if (books != null) {
					
					// Each listed book is checked on its own, so one bad name logs a warning and
					// the loop still gives the other valid books.
					for (String book : books) {
						
						// The key set under Books is read again for each book. It is null when
						// Books is not a configuration section, which leads to the "no books"
						// warning below.
						Set<String> setList = plugin.getConfig().isConfigurationSection("Books") ? plugin.getConfig().getConfigurationSection("Books").getKeys(false) : null;
						
						if (setList != null) {
							
							List<String> stringList = new ArrayList<String>(setList);
							
							if (stringList.contains(book)) {
								
								List<String> pages = plugin.getConfig().getStringList("Books." + book + ".BookPages");
								
								ItemStack bookItem = new ItemStack(Material.WRITTEN_BOOK, 1);
								
								BookMeta metaData = (BookMeta) bookItem.getItemMeta();
								
								// Both branches build the same book from BookName, AuthorName and
								// BookPages. The `else if` reads the same flag again, so the only
								// difference is whether `&` codes in the pages are converted.
								if (!plugin.getConfig().getBoolean("CharFix.Enabled")) {
									
									metaData.setTitle(plugin.getConfig().getString("Books." + book + ".BookName"));
									
									metaData.setAuthor(plugin.getConfig().getString("Books." + book + ".AuthorName"));
								
									for (String page : pages) {
										
										metaData.addPage(page);
										
									}
							
									bookItem.setItemMeta(metaData);
							
									player.getInventory().addItem(bookItem);
									
									player.updateInventory();
									
								} else if (plugin.getConfig().getBoolean("CharFix.Enabled")) {
									
									metaData.setTitle(plugin.getConfig().getString("Books." + book + ".BookName"));
									
									metaData.setAuthor(plugin.getConfig().getString("Books." + book + ".AuthorName"));
								
									// For example, with CharFix on, the page "&aWelcome &lhere"
									// becomes "§aWelcome §lhere". Only lowercase letters in the
									// set are matched, so "&A" is left unchanged.
									for (String page : pages) {
										
										// Turn &-prefixed formatting codes into section-sign codes
										metaData.addPage(page.replaceAll("(&([a-f0-9l-or]))", "§$2"));
										
									}
							
									bookItem.setItemMeta(metaData);
							
									player.getInventory().addItem(bookItem);
									
									player.updateInventory();
									
								}
								
							} else {
								
								// Logged when a BooksToGive entry has no matching key under Books.
								// The entry is skipped.
								logger.log(Level.WARNING, "[WelcomeBook] Your BooksToGive list contains an invalid book!");
								
							}
							
						} else {
							
							logger.log(Level.WARNING, "[WelcomeBook] There were no books to give from the config file!");
							
						}
						
					}
					
				} else {
					
					logger.log(Level.WARNING, "[WelcomeBook] Your BooksToGive list is enabled, but is empty!");
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Create a new shop
	 */
	@EventHandler
    public void onCreateShop(SignChangeEvent event) {
		
		Player player = event.getPlayer();
		
		if (event.getLine(0).toString().equals("[BookShop]")) {
			
			String bookName = event.getLine(1);
			String bookPrice = event.getLine(2);
			String shopName = event.getLine(3);
			
			if (bookName == null) {
				
				event.setLine(0, ChatColor.RED + "[BookShop]");
				
				return;
				
			}
			
			if (bookPrice == null) {
				
				event.setLine(0, ChatColor.RED + "[BookShop]");
				
				return;
				
			}
			
			if (shopName.equals(player.getName())) {
				
				// When a permission check fails, the method returns before recolouring anything,
				// so the sign keeps its typed, uncoloured marker and stays inactive.
				if (!player.hasPermission("WelcomeBook.CreateShop.Normal")) {
					
					player.sendMessage(ChatColor.RED + "Error: You do not have permission to create Normal BookShops!");
					
					return;
					
				}
				
				try {
					
					// This first parse is only there to throw on text that is not a number.
					// NumberFormatException is a subclass of IllegalArgumentException, so the
					// catch below marks such a sign red.
					Double.parseDouble(bookPrice);
					
					if (!isValidPrice(Double.parseDouble(bookPrice))) {
						
						event.setLine(0, ChatColor.RED + "[BookShop]");
						
						return;
						
					}
					
					// Without an economy hook no fee can be charged, so the shop is activated for
					// free.
					if (plugin.econ != null) {
						
						if (plugin.getConfig().getBoolean("BookShop.Fee.Enabled")) {
							
							if (!player.hasPermission("WelcomeBook.CreateShop.BypassFee")) {
								
								// The fee is taken from the creator's balance. Holders of
								// BypassFee skip this step and get the same activation.
								EconomyResponse cost = plugin.econ.withdrawPlayer(player.getName(), plugin.getConfig().getDouble("BookShop.Fee.Amount"));
								
								if (cost.transactionSuccess()) {
									
									event.setLine(0, ChatColor.BLUE + "[BookShop]");
									event.setLine(3, player.getName());
									
								} else {
									
									player.sendMessage(ChatColor.RED + "Error: You do not have enough money to create a BookShop!");
									
								}
								
							} else {
								
								event.setLine(0, ChatColor.BLUE + "[BookShop]");
								event.setLine(3, player.getName());
								
							}
							
						} else {
							
							event.setLine(0, ChatColor.BLUE + "[BookShop]");
							event.setLine(3, player.getName());
							
						}
						
					} else {
						
						event.setLine(0, ChatColor.BLUE + "[BookShop]");
						event.setLine(3, player.getName());
						
					}
					
				} catch (IllegalArgumentException e) {
					
					event.setLine(0, ChatColor.RED + "[BookShop]");
					
					return;
					
				}
				
			} else if (shopName.equals(plugin.getConfig().getString("BookShop.AdminShopName"))) {
				
				if (!player.hasPermission("WelcomeBook.CreateShop.Admin")) {
					
					player.sendMessage(ChatColor.RED + "Error: You do not have permission to create Admin BookShops!");
					
					return;
				
				}
				
				try {
					
					Double.parseDouble(bookPrice);
					
					if (!isValidPrice(Double.parseDouble(bookPrice))) {
						
						event.setLine(0, ChatColor.RED + "[BookShop]");
						
						return;
						
					}
					
					event.setLine(0, ChatColor.BLUE + "[BookShop]");
					event.setLine(3, ChatColor.BLUE + plugin.getConfig().getString("BookShop.AdminShopName"));
					
				} catch (IllegalArgumentException e) {
					
					event.setLine(0, ChatColor.RED + "[BookShop]");
					
					return;
				}
				
			} else {
				
				event.setLine(0, ChatColor.RED + "[BookShop]");
				
				return;
				
			}
			
		}
		
	}
	
	/**
	 * Use a shop
	 */
	@EventHandler
    public void onUseShop(PlayerInteractEvent event) {
		
		// Buying always needs an economy, so with no hook every click on a shop sign is ignored.
		if (plugin.econ != null) {
			
			Block block = event.getClickedBlock();
			
			// The action is tested first, and `&&` short-circuits, so `block` is only dereferenced
			// for block clicks, where a clicked block exists.
			if (event.getAction() == Action.RIGHT_CLICK_BLOCK && block.getState() instanceof Sign) {
				
				Sign sign = (Sign) block.getState();
				Player player = event.getPlayer();
				
				if (sign.getLine(0).toString().equals(ChatColor.BLUE + "[BookShop]")) {
					
					if (!sign.getLine(3).toString().equals(ChatColor.BLUE + plugin.getConfig().getString("BookShop.AdminShopName"))) {
					
						if (player.hasPermission("WelcomeBook.UseShop.Normal")) {
							
							// The shop's chest sits directly below the sign
							Location signLoc = block.getLocation();
							// `chestLoc` and `signLoc` are the same object, so setY moves both.
							// `signLoc` is not read again after this.
							Location chestLoc = signLoc;
							chestLoc.setY((signLoc.getY() - 1));
							
							if (chestLoc.getBlock().getType() == Material.CHEST) {
								
								Chest chest = (Chest) chestLoc.getBlock().getState();
								String bookName = sign.getLine(1);
								Double bookPrice = Double.parseDouble(sign.getLine(2));
								String sellerName = sign.getLine(3);
								
								if (!isValidPrice(bookPrice)) {
									
									player.sendMessage(ChatColor.RED + "Error: That shop has an invalid price!");
									
									return;
									
								}
								
								Inventory chestInventory = chest.getInventory();
								
								for (ItemStack oldBook : chestInventory.getContents()) {
									
									if (oldBook != null && oldBook.getItemMeta() instanceof BookMeta) {
										
										BookMeta oldMetaData = (BookMeta) oldBook.getItemMeta();
										
										if (bookName.equalsIgnoreCase(oldMetaData.getTitle())) {
											
											// This check runs before any money moves, so a buyer
											// with a full inventory is never charged for a book
											// they could not receive.
											if (player.getInventory().firstEmpty() == -1) {
												
												player.sendMessage(ChatColor.RED + "Error: Your inventory is full!");
												
												return;
												
											}
											
											// The book is built and handed over only when the
											// withdrawal succeeds.
											EconomyResponse cost = plugin.econ.withdrawPlayer(player.getName(), bookPrice);
											
											if (cost.transactionSuccess()) {
												
												// The buyer gets a new book carrying the chest
												// copy's title, author and pages rather than the
												// chest's own item stack.
												ItemStack newBook = new ItemStack(Material.WRITTEN_BOOK, 1);
												BookMeta newMetaData = (BookMeta) newBook.getItemMeta();
												newMetaData.setTitle(oldMetaData.getTitle());
												newMetaData.setAuthor(oldMetaData.getAuthor());
												
												List<String> oldPages = oldMetaData.getPages();
												
												for (String page : oldPages) {
													
													newMetaData.addPage(page);
													
												}
												
												newBook.setItemMeta(newMetaData);
												
												// One copy is sold, so one copy leaves the chest
												ItemStack soldBook = new ItemStack(oldBook);
												soldBook.setAmount(1);
												chestInventory.removeItem(soldBook);
												
												player.getInventory().addItem(newBook);
												player.updateInventory();
												
												plugin.econ.depositPlayer(sellerName, bookPrice);
												
												// The sale notice goes only to an online player
												// whose name matches exactly, and the loop stops at
												// the first match.
												for (Player p : Bukkit.getServer().getOnlinePlayers()) {
													
													if (p.getName().equals(sellerName)) {
														
														p.sendMessage(ChatColor.GREEN + player.getName() + " just bought the book " + bookName + " from you.");
														p.sendMessage(ChatColor.GREEN + "$" + bookPrice + " was added to your balance");
														
														break;
														
													}
													
												}
												
												player.sendMessage(ChatColor.GREEN + "Success! $" + bookPrice + " was withdrawn from your balance.");
												
												return;
												
											} else {
												
												player.sendMessage(ChatColor.RED + "Error: You do not have enough money to buy that book.");
												
												return;
												
											}
											
										}
										
									}
									
								}
								
							} else {
								
								player.sendMessage(ChatColor.RED + "Error: That shop doesn't have an attached chest!");
								
							}
							
						} else {
							
							player.sendMessage(ChatColor.RED + "Error: You do not have permission to use Normal BookShops!");
							
						}
							
					} else {
						
						if (player.hasPermission("WelcomeBook.UseShop.Admin")) {
							
							Location signLoc = block.getLocation();
							Location chestLoc = signLoc;
							chestLoc.setY((signLoc.getY() - 1));
							
							if (chestLoc.getBlock().getType() == Material.CHEST) {
								
								Chest chest = (Chest) chestLoc.getBlock().getState();
								String bookName = sign.getLine(1);
								Double bookPrice = Double.parseDouble(sign.getLine(2));
								
								if (!isValidPrice(bookPrice)) {
									
									player.sendMessage(ChatColor.RED + "Error: That shop has an invalid price!");
									
									return;
									
								}
								
								Inventory chestInventory = chest.getInventory();
								
								// Same title match as in normal shops, but the chest only serves
								// as a template. Nothing is removed from it, so an admin shop
								// never runs out.
								for (ItemStack oldBook : chestInventory.getContents()) {
									
									if (oldBook != null && oldBook.getItemMeta() instanceof BookMeta) {
										
										BookMeta oldMetaData = (BookMeta) oldBook.getItemMeta();
										
										if (bookName.equalsIgnoreCase(oldMetaData.getTitle())) {
											
											if (player.getInventory().firstEmpty() == -1) {
												
												player.sendMessage(ChatColor.RED + "Error: Your inventory is full!");
												
												return;
												
											}
											
											EconomyResponse cost = plugin.econ.withdrawPlayer(player.getName(), bookPrice);
											
											if (cost.transactionSuccess()) {
												
												ItemStack newBook = new ItemStack(Material.WRITTEN_BOOK, 1);
												BookMeta newMetaData = (BookMeta) newBook.getItemMeta();
												newMetaData.setTitle(oldMetaData.getTitle());
												newMetaData.setAuthor(oldMetaData.getAuthor());
												
												List<String> oldPages = oldMetaData.getPages();
												
												for (String page : oldPages) {
													
													newMetaData.addPage(page);
													
												}
												
												newBook.setItemMeta(newMetaData);
												
												// Only the buyer's balance changes here. No deposit
												// is made to anyone.
												player.getInventory().addItem(newBook);
												player.updateInventory();
												
												player.sendMessage(ChatColor.GREEN + "Success! $" + bookPrice + " was withdrawn from your balance.");
												
												return;
												
											} else {
												
												player.sendMessage(ChatColor.RED + "Error: You do not have enough money to buy that book.");
												
												return;
												
											}
											
										}
										
									}
									
								}
								
							} else {
								
								player.sendMessage(ChatColor.RED + "Error: That shop doesn't have an attached chest!");
								
							}
							
						} else {
							
							player.sendMessage(ChatColor.RED + "Error: You do not have permission to use Admin BookShops!");
							
						}
							
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * HIGHEST priority lets this run after lower-priority listeners. It acts only on events no
	 * earlier listener has cancelled.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
    public void onChestInteract(PlayerInteractEvent event) {
		
		if (plugin.getConfig().getBoolean("BookShop.Lock.Enabled")) {
			
			if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				
				Block chestBlock = event.getClickedBlock();
				
				if (chestBlock.getType() == Material.CHEST) {
					
					Location chestLoc = chestBlock.getLocation();
					Location signLoc = chestLoc;
					// The shop sign is looked for directly above the chest, the mirror of the
					// chest-below rule in onUseShop.
					signLoc.setY((chestLoc.getY() + 1));
					
					Block signBlock = signLoc.getBlock();
					
					if (signBlock.getState() instanceof Sign) {
						
						Sign sign = (Sign) signBlock.getState();
						
						if (sign.getLine(0).toString().equals(ChatColor.BLUE + "[BookShop]")) {
							
							String shopOwner = sign.getLine(3);
							Player player = event.getPlayer();
							
							if (!player.getName().equalsIgnoreCase(shopOwner)) {
								
								if (!player.hasPermission("WelcomeBook.BookShop.BypassLock")) {
									
									// Skipping events that are already cancelled means that when
									// several handlers match, only the first one cancels and sends
									// the message.
									if (!event.isCancelled()) {
									
										event.setCancelled(true);
										player.sendMessage(ChatColor.RED + "Error: That BookShop is protected!");
										
									}
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Protects a shop chest from being broken by anyone but its owner, using the same sign-above
	 * test as onChestInteract.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
    public void onChestBreak(BlockBreakEvent event) {
		
		if (plugin.getConfig().getBoolean("BookShop.Lock.Enabled")) {
			
			Block chestBlock = event.getBlock();
			
			if (chestBlock.getType() == Material.CHEST) {
				
				Location chestLoc = chestBlock.getLocation();
				// `signLoc` and `chestLoc` are the same object, so after setY the original chest
				// position is no longer held here.
				Location signLoc = chestLoc;
				signLoc.setY((chestLoc.getY() + 1));
				Block signBlock = signLoc.getBlock();
				
				if (signBlock.getState() instanceof Sign) {
					
					Sign sign = (Sign) signBlock.getState();
					
					if (sign.getLine(0).toString().equals(ChatColor.BLUE + "[BookShop]")) {
						
						String shopOwner = sign.getLine(3);
						Player player = event.getPlayer();
						
						if (!player.getName().equalsIgnoreCase(shopOwner)) {
							
							if (!player.hasPermission("WelcomeBook.BookShop.BypassLock")) {
								
								if (!event.isCancelled()) {
								
									event.setCancelled(true);
									player.sendMessage(ChatColor.RED + "Error: That BookShop is protected!");
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Protects the shop sign itself when that sign is the block being broken.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
    public void onSignBreak(BlockBreakEvent event) {
		
		if (plugin.getConfig().getBoolean("BookShop.Lock.Enabled")) {
			
			Block signBlock = event.getBlock();
			
			if (signBlock.getState() instanceof Sign) {
				
				Sign sign = (Sign) signBlock.getState();
				
				if (sign.getLine(0).toString().equals(ChatColor.BLUE + "[BookShop]")) {
					
					String shopOwner = sign.getLine(3);
					Player player = event.getPlayer();
					
					if (!player.getName().equalsIgnoreCase(shopOwner)) {
						
						if (!player.hasPermission("WelcomeBook.BookShop.BypassLock")) {
							
							if (!event.isCancelled()) {
							
								event.setCancelled(true);
								player.sendMessage(ChatColor.RED + "Error: That BookShop is protected!");
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Breaking the block a wall sign hangs on would also remove the sign, so this handler guards
	 * the supporting block.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
    public void onSignAttachedBreak(BlockBreakEvent event) {
		
		if (plugin.getConfig().getBoolean("BookShop.Lock.Enabled")) {
			
			// Wall signs hanging on any side of the broken block
			Block block = event.getBlock();
			List<Block> relativeBlocks = new ArrayList<Block>();
			relativeBlocks.add(block.getRelative(BlockFace.NORTH));
			relativeBlocks.add(block.getRelative(BlockFace.SOUTH));
			relativeBlocks.add(block.getRelative(BlockFace.EAST));
			relativeBlocks.add(block.getRelative(BlockFace.WEST));
			
			for (int i = 0; i < relativeBlocks.size(); i++) {
				
				Block toInspect = relativeBlocks.get(i);
				
				// Every WALL_SIGN on one of the four sides is checked, whichever way it faces. One
				// such shop sign owned by someone else is enough to cancel the break.
				if (toInspect.getType() == Material.WALL_SIGN) {
					
					Sign sign = (Sign) toInspect.getState();
					
					if (sign.getLine(0).toString().equals(ChatColor.BLUE + "[BookShop]")) {
						
						String shopOwner = sign.getLine(3);
						Player player = event.getPlayer();
						
						if (!player.getName().equalsIgnoreCase(shopOwner)) {
							
							if (!player.hasPermission("WelcomeBook.BookShop.BypassLock")) {
								
								if (!event.isCancelled()) {
								
									event.setCancelled(true);
									player.sendMessage(ChatColor.RED + "Error: That BookShop is protected!");
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Handles the sign-post case. Breaking the block under a standing shop sign is blocked for
	 * anyone but its owner.
	 */
	@EventHandler(priority=EventPriority.HIGHEST)
    public void onSignAboveBreak(BlockBreakEvent event) {
		
		if (plugin.getConfig().getBoolean("BookShop.Lock.Enabled")) {
			
			Block block = event.getBlock();
			
			Block relativeBlock = block.getRelative(BlockFace.UP);
			
			// Only a SIGN_POST directly above counts. Wall signs are covered by
			// onSignAttachedBreak.
			if (relativeBlock.getType() == Material.SIGN_POST) {
				
				Sign sign = (Sign) relativeBlock.getState();
				
				if (sign.getLine(0).toString().equals(ChatColor.BLUE + "[BookShop]")) {
					
					String shopOwner = sign.getLine(3);
					Player player = event.getPlayer();
					
					if (!player.getName().equalsIgnoreCase(shopOwner)) {
						
						if (!player.hasPermission("WelcomeBook.BookShop.BypassLock")) {
							
							if (!event.isCancelled()) {
							
								event.setCancelled(true);
								player.sendMessage(ChatColor.RED + "Error: That BookShop is protected!");
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Update checker
	 */
	@EventHandler
	public void onUpdateCheck(PlayerJoinEvent event) {
		
		final Player player = event.getPlayer();
		
		if (player.hasPermission("WelcomeBook.UpdateCheck")) {
			
			if (plugin.update) {
				
				if (plugin.getConfig().getBoolean("UpdateCheck.Enabled")) {
					
					// The notice is sent 20 ticks after the join event rather than during it. The
					// player is captured as a final local so the delayed task can use it.
					new BukkitRunnable() {
						
						public void run() {
							player.sendMessage(ChatColor.BLUE + "[WelcomeBook] " + plugin.version + " is available. Get it from");
							player.sendMessage(ChatColor.BLUE + "[WelcomeBook] dev.bukkit.org/server-mods/welcomebook/");
						}
						
					}.runTaskLater(plugin, 20L);
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Turns configured chat commands into book handouts. Entries in VariableCommands include the
	 * slash, so "/rules" gives the book under key "rules".
	 */
	@EventHandler
	public void customCommands(PlayerCommandPreprocessEvent event) {
		
		// For example, the message "/rules now" gives the command "/rules". Any arguments after it
		// are ignored.
		String[] messageParts = event.getMessage().split(" ");
		String command = messageParts[0];
		List<String> variableCommands = plugin.getConfig().getStringList("VariableCommands");
		
		if (variableCommands.contains(command)) {
			
			// Cancelling stops the server from processing the message as an ordinary command, even
			// when the book is later refused.
			event.setCancelled(true);
			Player player = event.getPlayer();
			// Only the first slash is removed. The rest of the name is used both in the permission
			// node and as the key under Books.
			String bookName = command.replaceFirst("/", "");
			
			if (player.hasPermission("WelcomeBook.Book." + bookName)) {
				
				Set<String> setList = plugin.getConfig().isConfigurationSection("Books") ? plugin.getConfig().getConfigurationSection("Books").getKeys(false) : null;
				
				if (setList != null) {
					
					List<String> stringList = new ArrayList<String>(setList);
					
					if (stringList.contains(bookName)) {
						
						long cooldown = plugin.getConfig().getLong("Cooldown.SpawnBooksCommand");
						// Each book keeps its own map from player name to the time of last use in
						// milliseconds, so cooldowns are counted separately for each book.
						HashMap<String, Long> hashMap = new HashMap<String, Long>();
			    		
			    		if (plugin.spawnBooksCommandCooldown.containsKey(bookName))
			    			hashMap = plugin.spawnBooksCommandCooldown.get(bookName);
				    	
				    	// A player is blocked while the time since their last use is at most the
				    	// Cooldown.SpawnBooksCommand value in seconds. A cooldown of 0 blocks only
				    	// a repeat within the same millisecond.
				    	if (hashMap.containsKey(player.getName()) && System.currentTimeMillis() - hashMap.get(player.getName()) <= (cooldown * 1000)) {
				    		
				    		// The elapsed time is divided down to whole seconds before rounding.
				    		// For example, a 30 s cooldown and 12,500 ms elapsed gives 12, so 18
				    		// seconds are reported.
				    		long timeLeft = cooldown - Math.round((System.currentTimeMillis() - hashMap.get(player.getName()))/1000);
				    		
				    		// Values below 2, such as 1 or 0, use the singular "second".
				    		if (timeLeft >= 2) {
				    		
				    			player.sendMessage(ChatColor.GOLD + "You can't use that command for another " + timeLeft + " seconds.");
				    			
				    		} else {
				    			
				    			player.sendMessage(ChatColor.GOLD + "You can't use that command for another " + timeLeft + " second.");
				    			
				    		}
				    		
				    	} else {
						
							List<String> pages = plugin.getConfig().getStringList("Books." + bookName + ".BookPages");
							ItemStack bookItem = new ItemStack(Material.WRITTEN_BOOK, 1);
							BookMeta metaData = (BookMeta) bookItem.getItemMeta();
							// The use time is stored before the book is built. The per-book map is
							// put back so a newly created map is kept.
							hashMap.put(player.getName(), System.currentTimeMillis());
			            	plugin.spawnBooksCommandCooldown.put(bookName, hashMap);
							
							if (!plugin.getConfig().getBoolean("CharFix.Enabled")) {
								
								metaData.setTitle(plugin.getConfig().getString("Books." + bookName + ".BookName"));
								
								metaData.setAuthor(plugin.getConfig().getString("Books." + bookName + ".AuthorName"));
							
								for (String page : pages) {
									
									metaData.addPage(page);
									
								}
						
								bookItem.setItemMeta(metaData);
						
								player.getInventory().addItem(bookItem);
								
								player.updateInventory();
								
								player.sendMessage(ChatColor.GREEN + "Book added to inventory!");
								
							} else if (plugin.getConfig().getBoolean("CharFix.Enabled")) {
								
								metaData.setTitle(plugin.getConfig().getString("Books." + bookName + ".BookName"));
								
								metaData.setAuthor(plugin.getConfig().getString("Books." + bookName + ".AuthorName"));
							
								// Same conversion as on first join. For example, "&cRed" becomes
								// "§cRed".
								for (String page : pages) {
									
									// Turn &-prefixed formatting codes into section-sign codes
									metaData.addPage(page.replaceAll("(&([a-f0-9l-or]))", "§$2"));
									
								}
						
								bookItem.setItemMeta(metaData);
						
								player.getInventory().addItem(bookItem);
								
								player.updateInventory();
								
								player.sendMessage(ChatColor.GREEN + "Book added to inventory!");
								
							}
							
				    	}
						
					} else {
						
						player.sendMessage(ChatColor.RED + "Error: That book doesn't exist!");
						
					}
					
				} else {
					
					player.sendMessage(ChatColor.RED + "Error: There are no books in the config.");
					
				}
				
			} else {
				
				player.sendMessage(ChatColor.RED + "Error: You do not have permission to get that book!");
				
			}
			
		}
		
	}

}
