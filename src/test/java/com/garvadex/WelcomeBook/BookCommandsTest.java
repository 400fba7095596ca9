package com.garvadex.WelcomeBook;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * ServerTest starts a new server in a new temporary folder before each test, so config edits,
 * cooldowns and inventories never carry over between tests.
 */
class BookCommandsTest extends ServerTest
{
	@Test
	void helpUnknownUsageAndRefusals() throws Exception
	{
		// alice is op, so she passes the permission checks. /book get with no name and /book give
		// with one argument reach the usage lines.
		assertHas(run("op alice", "join alice", "chat alice /book foo", "chat alice /book get", "chat alice /book give x"),
			"[alice] §cError: Unknown command, try /Book for help!", "Correct usage: /Book get <name>", "Correct usage: /Book give <player> <book>");
		// Export reads the sender's held item, so the console is refused before anything else.
		assertHas(run("console book export"), "[console] §cError: Only players can use that command.");
		// Even /book list is refused to a joined player who has neither op nor a WelcomeBook node.
		assertHas(run("join bob", "chat bob /book list"), "[bob] §cError: You do not have permission to use that command.");
	}

	@Test
	void exportSavesTheHeldBookWithCharFixBothWays() throws Exception
	{
		// alice's first-join book has §-codes in its pages; CharFix stores them as &-codes
		run("op alice", "join alice", "chat alice /book export Copy");
		// The & codes prove that CharFix, which is on by default, turned every § into & before
		// saving.
		assertEquals(asList("&6Welcome to the server!", "&0Type &l/book&0 for the book commands."), setting("Books.Copy.BookPages"));
		assertEquals("Server", setting("Books.Copy.AuthorName"));
		// Slot 3 is empty, so the held item is not a written book.
		assertHas(run("hold alice 3", "chat alice /book export Air"), "Error: Only written books can be exported!");
		edit("CharFix:\n  Enabled: true", "CharFix:\n  Enabled: false");
		// With CharFix off after the reload, Copy's stored &6 reaches the page unchanged. The book
		// lands in slot 1 because the first-join book holds slot 0.
		assertHas(run("console book reload", "hold alice 0", "chat alice /book export Raw", "chat alice /book get Copy", "inv alice"),
			"slot 1: WRITTEN_BOOK \"Welcome\" by Server [&6Welcome");
		// Raw was exported with CharFix off, so its § codes are saved as they are.
		assertEquals("§6Welcome to the server!", ((java.util.List<?>) setting("Books.Raw.BookPages")).get(0));
	}

	@Test
	void getNeedsTheBookOrWildcardNodeAndWaitsPerBook() throws Exception
	{
		run("op alice", "join alice", "chat alice /book export Second", "join bob", "perm bob WelcomeBook.Spawn");
		// The general WelcomeBook.Spawn node is not enough; each book also needs its own node.
		assertHas(run("chat bob /book get Welcome"), "[bob] §cError: You do not have permission to get that book.");
		// The second get of Welcome hits its 60-second cooldown. The node for Welcome does not
		// cover Second.
		assertHas(run("perm bob WelcomeBook.Spawn.Welcome", "chat bob /book get Welcome", "chat bob /book get Welcome", "chat bob /book get Second", "inv bob"),
			"[bob] §aBook added to inventory!", "[bob] §6You can't get that book for another 60 seconds.",
			"[bob] §cError: You do not have permission to get that book.", "slot 1: WRITTEN_BOOK \"Welcome\" by Server [§6Welcome");
		// The wildcard covers every book, and Second has its own cooldown entry, so it is not
		// blocked by Welcome's wait.
		assertHas(run("perm bob WelcomeBook.Spawn.*", "chat bob /book get Second"), "[bob] §aBook added to inventory!");
		// A one-second cooldown uses the singular word "second".
		assertHas(run("console book config spawnbookscooldown set 1", "chat alice /book get Welcome", "chat alice /book get Welcome"),
			"[alice] §6You can't get that book for another 1 second.");
		// The wait of 1100 ms is just past the 1-second cooldown.
		Thread.sleep(1100);
		assertHas(run("chat alice /book get Welcome"), "[alice] §aBook added to inventory!");
	}

	@Test
	void deleteAndListDownToNoBooks() throws Exception
	{
		assertHas(run("console book list"), "[console] §9Saved books:", "[console] §aWelcome");
		assertHas(run("console book delete Nope"), "[console] §cError: That book doesn't exist!");
		assertHas(run("console book delete Welcome"), "[console] §aBook deleted!");
		assertHas(run("op alice", "join alice", "chat alice /book get Welcome"), "[alice] §cError: That book doesn't exist!");
		// After the last delete the saved file holds an empty Books map; removing that line drops
		// the section altogether.
		edit("Books: {}", "");
		assertHas(run("console book reload", "console book list"), "[console] §cError: No books are in the config.");
		// Each of these commands checks for the missing Books section before it looks up the name,
		// so all give the same error.
		for (String command : asList("chat alice /book get Welcome", "console book delete Welcome", "console book give alice Welcome", "console book config firstjoin add Welcome"))
			assertHas(run(command), "§cError: There are no books in the config.");
		// A first join with no books left is only logged as a warning; the player is sent nothing.
		assertHas(run("join bob"), "[WARNING] [WelcomeBook] There were no books to give from the config file!");
	}

	@Test
	void retitleReauthorAndMakeEditable() throws Exception
	{
		// Both commands change the held first-join book in slot 0 in place, so its pages are
		// unchanged.
		assertHas(run("op alice", "join alice", "chat alice /book settitle Rules", "chat alice /book setauthor Admin", "inv alice"),
			"Book with new author added to inventory!", "slot 0: WRITTEN_BOOK \"Rules\" by Admin [§6Welcome");
		// The book-and-quill keeps its pages but loses its title and author, which print as null.
		assertHas(run("chat alice /book seteditable", "inv alice"), "[alice] §aBook is now editable!", "slot 0: BOOK_AND_QUILL \"null\" by null [§6Welcome");
		// setauthor needs a written book, and the held item is now a book-and-quill.
		assertHas(run("chat alice /book setauthor Someone"), "Error: You can only change the authors of books!");
	}

	@Test
	void giveToAnOnlinePlayer() throws Exception
	{
		// alice has not joined, so she is not online and the server's exact-name lookup finds no
		// one.
		assertHas(run("console book give alice Welcome"), "[console] §cError: Player not found.");
		// The name has 17 characters, one over the limit.
		assertHas(run("console book give abcdefghijklmnopq Welcome"), "Error: Player names can't be longer than 16 characters.");
		assertHas(run("join alice", "console book give alice Welcome", "inv alice"), "[console] §aBook given to player!", "slot 1: WRITTEN_BOOK \"Welcome\"");
	}

	@Test
	void reloadTakesHandEditsIntoForce() throws Exception
	{
		edit("  Welcome:\n    BookName: Welcome", "  Rules:\n    BookName: Rules");
		// Before the reload the plug-in still uses the config it had loaded, so the hand edit is
		// not seen yet.
		assertLacks(run("console book list"), "Rules");
		assertHas(run("console book reload", "console book list"), "[console] §aConfiguration file reloaded!", "[console] §aRules");
	}

	@Test
	void configSettingsAreSavedAndInForce() throws Exception
	{
		String printed = run("console book config", "console book config firstjoin change false", "console book config firstjoin add Welcome",
			"console book config firstjoin remove Welcome", "console book config bookshop change false", "console book config bookshopfee change true",
			"console book config bookshopfee set 2.5", "console book config adminshopname set Market", "console book config getbookscooldown set 30",
			"console book config spawnbookscooldown set 5", "console book config bookshoplock change false", "console book config variablecommands add /rules",
			"console book config variablecommands add /faq", "console book config variablecommands remove /faq", "console book config updatecheck change true");
		assertHas(printed, "/Book config updatecheck change <true/false>", "[console] §aConfiguration setting changed!");
		// Every value is read back from config.yml, so each change was saved, not only held in
		// memory.
		assertEquals(false, setting("FirstJoin.Enabled"));
		// The default list is [Welcome]; add appends a second Welcome and remove takes out one,
		// leaving [Welcome].
		assertEquals(asList("Welcome"), setting("FirstJoin.BooksToGive"));
		assertEquals(false, setting("BookShop.Enabled"));
		assertEquals(true, setting("BookShop.Fee.Enabled"));
		assertEquals(2.5, setting("BookShop.Fee.Amount"));
		assertEquals("Market", setting("BookShop.AdminShopName"));
		// Saved as the number 5, not the string "5".
		assertEquals(5, setting("Cooldown.SpawnBooksCommand"));
		assertEquals(false, setting("BookShop.Lock.Enabled"));
		assertEquals(asList("/rules"), setting("VariableCommands"));
		assertEquals(true, setting("UpdateCheck.Enabled"));
		// The 30-second /gb cooldown applies at once, with no reload.
		assertHas(run("op alice", "join alice", "chat alice /gb", "chat alice /gb"), "[alice] §6You can't use that command for another 30 seconds.");
		assertHas(run("console book config bookshoplock change maybe", "console book config bookshopfee set lots",
			"console book config variablecommands add rules", "console book config firstjoin add Nope", "console book config firstjoin remove Nope"),
			"Error: Must be true or false!", "Error: Amount must be a number!", "Error: The command must start with a forward slash.",
			"Error: The name you entered does not match any book!", "Error: The book you entered isn't in the list!");
	}

	@Test
	void getBooksGivesEachListedBookThenWaits() throws Exception
	{
		run("op alice", "join alice", "chat alice /book settitle Second", "chat alice /book export Second", "console book config firstjoin add Second");
		// /getbooks and /gb reach the same command and share one cooldown. One call gives every
		// book in the FirstJoin list, in list order.
		assertHas(run("chat alice /getbooks", "chat alice /gb"), "[alice] §aThe book Welcome was added to your inventory.",
			"[alice] §aThe book Second was added to your inventory.", "[alice] §6You can't use that command for another 60 seconds.");
		// With the FirstJoin list empty, /gb has nothing to give.
		assertHas(run("console book config firstjoin remove Welcome", "console book config firstjoin remove Second", "join bob", "perm bob WelcomeBook.GetBooks", "chat bob /gb"),
			"[bob] §cError: No books available.");
	}

	@Test
	void variableCommandGivesItsBook() throws Exception
	{
		run("op alice", "join alice", "chat alice /book settitle Rules", "chat alice /book export rules", "console book config variablecommands add /rules", "join bob");
		// A variable command needs the node WelcomeBook.Book plus the book's name.
		assertHas(run("chat bob /rules"), "[bob] §cError: You do not have permission to get that book!");
		String printed = run("perm bob WelcomeBook.Book.rules", "chat bob /rules", "chat bob /rules", "inv bob");
		assertHas(printed, "[bob] §aBook added to inventory!", "[bob] §6You can't use that command for another 60 seconds.", "slot 1: WRITTEN_BOOK \"Rules\"");
		// The plug-in cancels the command before dispatch, so the server never reports /rules as
		// unknown.
		assertLacks(printed, "Unknown command");
	}
}
