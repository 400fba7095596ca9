package com.garvadex.WelcomeBook;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class WorldJobsTest extends ServerTest
{
	/** Whether each click or break that was printed went through. */
	private static String outcomes(String printed)
	{
		// Drops every line not starting with "click " or "break ", then joins what is left with
		// commas. For example, "click cancelled\n[bob] text\nbreak done\n" becomes "click
		// cancelled,break done".
		return printed.replaceAll("(?m)^(?!(click|break) ).*\n", "").trim().replace('\n', ',');
	}

	@Test
	void economyIsSetUpAtStartAndOnDemand() throws Exception
	{
		// run() with no lines returns what start-up printed. BookShop is enabled by default, so
		// the economy is set up in onEnable.
		assertHas(run(), "[INFO] [WelcomeBook] Economy found");
		edit("BookShop:\n  Enabled: true", "BookShop:\n  Enabled: false");
		// With BookShop disabled at start, no economy is looked up. Turning it on by command sets
		// it up then.
		restart();
		assertHas(run("console book config bookshop change true"), "Setting up economy, please watch the console", "[INFO] [WelcomeBook] Economy found");
	}

	@Test
	void firstJoinGivesTheListedBooksOnce() throws Exception
	{
		// Missing names no book section, so it is skipped with a warning.
		edit("  - Welcome\n", "  - Welcome\n  - Missing\n");
		assertHas(run("console book reload", "join alice", "inv alice"), "slot 0: WRITTEN_BOOK \"Welcome\" by Server [§6Welcome",
			"[WARNING] [WelcomeBook] Your BooksToGive list contains an invalid book!");
		// The second join finds alice has played before, so she gets no book in slot 1.
		assertLacks(run("join alice", "inv alice"), "slot 1");
		assertLacks(run("console book config firstjoin change false", "join bob", "inv bob"), "slot 0");
	}

	@Test
	void createShopChargesTheFeeAndChecksOwnerAndPrice() throws Exception
	{
		// Creating a shop needs only the sign; the chest is checked when someone buys.
		run("console book config bookshopfee change true", "console book config bookshopfee set 10", "join alice", "perm alice WelcomeBook.CreateShop.Normal",
			"block 0 65 0 SIGN_POST");
		// alice has $0, less than the $10 fee, so the sign keeps its plain first line.
		assertHas(run("sign alice 0 65 0 [BookShop]|Welcome|5|alice"), "Error: You do not have enough money to create a BookShop!", "sign: [BookShop]|Welcome|5|alice");
		// 15 − 10 fee = 5. A valid shop gets a blue (§9) first line.
		assertHas(run("money alice 15", "sign alice 0 65 0 [BookShop]|Welcome|5|alice", "money alice"), "sign: §9[BookShop]|Welcome|5|alice", "alice has $5.0");
		// BypassFee skips the charge, so the balance stays $5.
		assertHas(run("perm alice WelcomeBook.CreateShop.BypassFee", "sign alice 0 65 0 [BookShop]|Welcome|5|alice", "money alice"), "sign: §9[BookShop]|Welcome|5|alice",
			"alice has $5.0");
		// A negative price, a price that is not a number, and an owner other than the creator each
		// get a red (§c) first line.
		assertHas(run("sign alice 0 65 0 [BookShop]|Welcome|-1|alice", "sign alice 0 65 0 [BookShop]|Welcome|five|alice", "sign alice 0 65 0 [BookShop]|Welcome|5|bob"),
			"sign: §c[BookShop]|Welcome|-1|alice", "sign: §c[BookShop]|Welcome|five|alice", "sign: §c[BookShop]|Welcome|5|bob");
		assertHas(run("sign alice 0 65 0 [BookShop]|Welcome|5|AdminShop"), "Error: You do not have permission to create Admin BookShops!");
		// An admin shop's owner line is also turned blue.
		assertHas(run("perm alice WelcomeBook.CreateShop.Admin", "sign alice 0 65 0 [BookShop]|Welcome|5|AdminShop"), "sign: §9[BookShop]|Welcome|5|§9AdminShop");
		assertHas(run("join bob", "sign bob 0 65 0 [BookShop]|Welcome|5|bob"), "Error: You do not have permission to create Normal BookShops!");
	}

	@Test
	void buyingFromANormalShopMovesOneBookAndPaysTheSeller() throws Exception
	{
		// The chest holds a stone and an empty book before two copies of the sold book
		run("op alice", "join alice", "chat alice /gb", "item alice stone", "item alice book_and_quill", "join bob", "perm bob WelcomeBook.UseShop.Normal",
			"block 0 64 0 CHEST", "block 0 65 0 SIGN_POST", "hold alice 2", "put alice 0 64 0", "hold alice 3", "put alice 0 64 0", "hold alice 0",
			"put alice 0 64 0", "hold alice 1", "put alice 0 64 0", "sign alice 0 65 0 [BookShop]|Welcome|5|alice");
		// bob has $0, so he cannot buy, and alice is not paid.
		assertHas(run("click bob 0 65 0", "money alice"), "[bob] §cError: You do not have enough money to buy that book.", "alice has $0.0");
		run("join carol", "perm carol WelcomeBook.UseShop.Normal", "money carol 20");
		// Slots 1 to 35 fill with stone, and slot 0 already holds the first-join book, so all 36
		// slots are full.
		for (int slot = 1; slot < 36; slot++)
			run("item carol stone");
		// The full inventory stops the sale before any money moves.
		assertHas(run("click carol 0 65 0", "money carol"), "[carol] §cError: Your inventory is full!", "carol has $20.0");
		// bob pays 20 − 5 = 15, and alice gets the $5. The stone and book-and-quill ahead of the
		// books in the chest are passed over.
		assertHas(run("money bob 20", "click bob 0 65 0", "money bob", "money alice", "inv bob"), "[alice] §abob just bought the book Welcome from you.",
			"[alice] §a$5.0 was added to your balance", "[bob] §aSuccess! $5.0 was withdrawn from your balance.", "bob has $15.0", "alice has $5.0",
			"slot 1: WRITTEN_BOOK \"Welcome\"");
		// The first click buys the last copy (15 → 10). The second finds the chest empty and
		// charges nothing.
		assertHas(run("click bob 0 65 0", "click bob 0 65 0", "money bob"), "bob has $10.0");
		// The sign at 3 65 0 has nothing below it, so the purchase finds no chest.
		assertHas(run("block 3 65 0 SIGN_POST", "sign alice 3 65 0 [BookShop]|Welcome|5|alice", "click bob 3 65 0"), "Error: That shop doesn't have an attached chest!");
	}

	@Test
	void adminShopSellsCopiesAndPaysNoOne() throws Exception
	{
		// Only one copy goes into the chest: alice's held slot 0 book.
		run("op alice", "join alice", "join bob", "perm bob WelcomeBook.UseShop.Admin", "money bob 20", "block 0 64 0 CHEST", "block 0 65 0 SIGN_POST",
			"put alice 0 64 0", "sign alice 0 65 0 [BookShop]|Welcome|5|AdminShop");
		String printed = run("click bob 0 65 0", "click bob 0 65 0", "money bob", "money AdminShop", "inv bob");
		// Two sales from one copy show that an admin shop sells copies and never empties. bob pays
		// 20 − 2 × 5 = 10, no account is credited, and the books fill his slots 1 and 2.
		assertHas(printed, "bob has $10.0", "AdminShop has $0.0", "slot 2: WRITTEN_BOOK \"Welcome\"");
		assertLacks(printed, "just bought");
	}

	@Test
	void lockRefusesAllButTheOwnerAndBypass() throws Exception
	{
		// A sign post shop over its chest at 0 64 0, a wall sign shop hanging on stone at 6 65 0, and a
		// sign post shop on stone at 10 64 0
		run("join alice", "perm alice WelcomeBook.CreateShop.Normal", "join bob", "join carol", "perm carol WelcomeBook.BookShop.BypassLock",
			"block 0 64 0 CHEST", "block 0 65 0 SIGN_POST", "sign alice 0 65 0 [BookShop]|Welcome|5|alice",
			"block 5 65 0 WALL_SIGN", "block 6 65 0 STONE", "sign alice 5 65 0 [BookShop]|Welcome|5|alice",
			"block 10 64 0 STONE", "block 10 65 0 SIGN_POST", "sign alice 10 65 0 [BookShop]|Welcome|5|alice");
		// bob is neither owner nor bypass holder. Opening the chest and breaking the chest, the
		// sign, the stone a wall sign hangs on, and the stone under a sign post are all cancelled.
		String printed = run("click bob 0 64 0", "break bob 0 64 0", "break bob 0 65 0", "break bob 6 65 0", "break bob 10 64 0");
		assertEquals("click cancelled,break cancelled,break cancelled,break cancelled,break cancelled", outcomes(printed));
		assertHas(printed, "[bob] §cError: That BookShop is protected!");
		assertEquals("click allowed,break done,break done", outcomes(run("click carol 0 64 0", "break carol 6 65 0", "break carol 10 64 0")));
		assertEquals("click allowed,break done,break done", outcomes(run("click alice 0 64 0", "break alice 0 64 0", "break alice 0 65 0")));
		// With the lock off, anyone may break a shop sign.
		assertEquals("break done", outcomes(run("console book config bookshoplock change false", "break bob 5 65 0")));
	}

	@Test
	void updateNoticeFollowsAJoinOnlyWhenTheFeedNamesAnotherVersion() throws Exception
	{
		File feed = new File(folder, "feed.xml");
		// The feed names v3.8, while plugin.yml gives 3.7.
		Files.write(feed.toPath(), "<rss version=\"2.0\"><channel><item><title>WelcomeBook v3.8</title></item></channel></rss>".getBytes(UTF_8));
		// The check runs only in onEnable, so the restart below is needed for the new settings.
		edit("  Enabled: false\n  URL: https://dev.bukkit.org/server-mods/welcomebook/files.rss", "  Enabled: true\n  URL: " + feed.toURI());
		restart();
		// Only alice holds WelcomeBook.UpdateCheck, so bob must not be told.
		run("perm alice WelcomeBook.UpdateCheck", "join alice", "join bob");
		// The wait lets anything scheduled after the joins run before the output is collected.
		Thread.sleep(1200);
		String printed = run();
		assertHas(printed, "[alice] §9[WelcomeBook] WelcomeBook v3.8 is available. Get it from", "[alice] §9[WelcomeBook] dev.bukkit.org/server-mods/welcomebook/");
		assertLacks(printed, "[bob]");
		// "WelcomeBook v3.7" is reduced to its digits and dots, "3.7", which equals the plug-in's
		// version, so there is no update.
		Files.write(feed.toPath(), "<rss version=\"2.0\"><channel><item><title>WelcomeBook v3.7</title></item></channel></rss>".getBytes(UTF_8));
		restart();
		run("perm carol WelcomeBook.UpdateCheck", "join carol");
		Thread.sleep(1200);
		assertLacks(run(), "is available");
		// With the feed file gone, opening the URL fails, and the failure is logged as a warning.
		feed.delete();
		restart();
		assertHas(run(), "[WARNING] [WelcomeBook] Could not check for updates");
	}
}
