/*
 * Handles the /GB and /GetBooks commands, giving the calling player a written copy of each book
 * named under FirstJoin.BooksToGive in the plugin config. The label, permission, argument count,
 * sender type and cooldown are checked in that order, and each failing check sends its own
 * message. Book title, author and pages are read from the Books.<name> entries on every call. The
 * cooldown map is held by the Main instance and keyed by player name.
 */
package com.garvadex.WelcomeBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class CommandGetBooks
  implements CommandExecutor
{
  /**
   * Supplies the config and the cooldown map; set once in the constructor.
   */
  private Main plugin;

  public CommandGetBooks(Main plugin)
  {
    this.plugin = plugin;
  }
  public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) { if ((commandLabel.equalsIgnoreCase("GB")) || (commandLabel.equalsIgnoreCase("GetBooks"))) {
      if (sender.hasPermission("WelcomeBook.GetBooks")) {
        if (args.length == 0) {
          if ((sender instanceof Player)) {
            Player player = (Player)sender;

            // Cooldown.GetBooksCommand is in seconds, while the stored timestamps are in
            // milliseconds, hence the multiplication by 1000.
            long cooldown = this.plugin.getConfig().getLong("Cooldown.GetBooksCommand");
            java.util.Map<String, Long> cooldowns = this.plugin.getBooksCommandCooldown;
            if ((cooldowns.containsKey(player.getName())) && (System.currentTimeMillis() - cooldowns.get(player.getName()) <= cooldown * 1000L)) {
              // Elapsed milliseconds are truncated to whole seconds before subtracting: a cooldown
              // of 10 with 3500 ms elapsed gives 3, so 7 seconds are reported as left.
              long timeLeft = cooldown - Math.round((System.currentTimeMillis() - cooldowns.get(player.getName())) / 1000L);

              // Values below 2 take the singular wording.
              if (timeLeft >= 2L)
                player.sendMessage(ChatColor.GOLD + "You can\'t use that command for another " + timeLeft + " seconds.");
              else
                player.sendMessage(ChatColor.GOLD + "You can\'t use that command for another " + timeLeft + " second.");
            }
            else if (!this.plugin.getConfig().getStringList("FirstJoin.BooksToGive").isEmpty()) {
              for (String book : this.plugin.getConfig().getStringList("FirstJoin.BooksToGive")) {
                // The Books keys are read again for each listed name; if Books is not a section,
                // the error below is sent once per listed name.
                Set<String> setList = this.plugin.getConfig().isConfigurationSection("Books") ? this.plugin.getConfig().getConfigurationSection("Books").getKeys(false) : null;

                if (setList != null) {
                  List<String> stringList = new ArrayList<String>(setList);

                  // Names listed under FirstJoin.BooksToGive that have no Books entry are skipped
                  // without any message.
                  if (stringList.contains(book)) {
                    // The timestamp is stored only when a book is actually given, so a list with
                    // no matching entries starts no cooldown; each further book overwrites it with
                    // a later time.
                    this.plugin.getBooksCommandCooldown.put(player.getName(), System.currentTimeMillis());

                    List<String> pages = this.plugin.getConfig().getStringList("Books." + book + ".BookPages");
                    ItemStack bookItem = new ItemStack(Material.WRITTEN_BOOK, 1);
                    BookMeta metaData = (BookMeta)bookItem.getItemMeta();

                    // The two branches differ only in how pages are added; the CharFix branch
                    // converts '&' codes in the page text.
                    if (!this.plugin.getConfig().getBoolean("CharFix.Enabled")) {
                      metaData.setTitle(this.plugin.getConfig().getString("Books." + book + ".BookName"));
                      metaData.setAuthor(this.plugin.getConfig().getString("Books." + book + ".AuthorName"));
                      for (String page : pages) {
                        metaData.addPage(page);
                      }
                      bookItem.setItemMeta(metaData);
                      player.getInventory().addItem(bookItem);
                      // Sends the changed inventory to the client so the new book shows at once.
                      player.updateInventory();
                      sender.sendMessage(ChatColor.GREEN + "The book " + this.plugin.getConfig().getString("Books." + book + ".BookName") + " was added to your inventory.");
                    }
                    else if (this.plugin.getConfig().getBoolean("CharFix.Enabled")) {
                      metaData.setTitle(this.plugin.getConfig().getString("Books." + book + ".BookName"));
                      metaData.setAuthor(this.plugin.getConfig().getString("Books." + book + ".AuthorName"));
                      for (String page : pages) {
                        // Turn '&' color/format codes into section-sign codes
                        metaData.addPage(page.replaceAll("(&([a-f0-9l-or]))", "§$2"));
                      }
                      bookItem.setItemMeta(metaData);
                      player.getInventory().addItem(bookItem);
                      player.updateInventory();
                      sender.sendMessage(ChatColor.GREEN + "The book " + this.plugin.getConfig().getString("Books." + book + ".BookName") + " was added to your inventory.");
                    }
                  }
                }
                else
                {
                  sender.sendMessage(ChatColor.RED + "Error: No books available.");
                }
              }
            }
            else sender.sendMessage(ChatColor.RED + "Error: No books available."); 
          }
          else {
            // The book goes into a player inventory, so only a Player sender can receive it.
            sender.sendMessage(ChatColor.RED + "Error: Only players can use that command.");
          }
        }
        else
          sender.sendMessage(ChatColor.RED + "Correct usage: /GB or /GetBooks");
      }
      else
        sender.sendMessage(ChatColor.RED + "Error: You do not have permission to use that command");
    }
    // The method always returns true: every branch sends its own usage or error message.
    return true;
  }
}
