package com.garvadex.WelcomeBook;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Element;

/**
 * The plug-in's main class, named in plugin.yml. It registers the commands and the listener, and
 * holds the economy, the cooldowns and the update check's result that they read.
 */
public class Main extends JavaPlugin
{
	/**
	 * The economy found by setupEconomy, or null while there is none.
	 */
	public Economy econ = null;

	/**
	 * Spawn cooldowns: book name, then sender name, to the time of the last spawn in milliseconds.
	 */
	public Map<String, HashMap<String, Long>> spawnBooksCommandCooldown = new HashMap<String, HashMap<String, Long>>();

	/**
	 * /gb cooldowns: player name to the time of the last use in milliseconds.
	 */
	public Map<String, Long> getBooksCommandCooldown = new HashMap<String, Long>();

	/**
	 * Whether the update check found another version, and that version's title.
	 */
	public boolean update = false;
	public String version = "";

	@Override
	public void onEnable()
	{
		saveDefaultConfig();
		getCommand("book").setExecutor(new CommandBook(this));
		getCommand("gb").setExecutor(new CommandGetBooks(this));
		getServer().getPluginManager().registerEvents(new EventListener(this), this);
		if (getConfig().getBoolean("BookShop.Enabled"))
			setupEconomy();
		if (getConfig().getBoolean("UpdateCheck.Enabled"))
			checkUpdate();
	}

	/**
	 * Takes the economy that Vault serves, and logs whether there is one.
	 */
	public boolean setupEconomy()
	{
		econ = getServer().getServicesManager().load(Economy.class);
		if (econ != null)
			getLogger().info("Economy found, BookShops can be used.");
		else
			getLogger().severe("No economy found: BookShops need Vault and an economy plug-in.");
		return econ != null;
	}

	/**
	 * Reads the RSS feed at UpdateCheck.URL. Its first item's title names the newest file, such as
	 * "WelcomeBook v3.8"; a version other than plugin.yml's is an update.
	 */
	private void checkUpdate()
	{
		try
		{
			URLConnection connection = new URL(getConfig().getString("UpdateCheck.URL")).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (InputStream in = connection.getInputStream())
			{
				Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item").item(0);
				String title = item.getElementsByTagName("title").item(0).getTextContent().trim();
				if (!title.replaceAll("[^0-9.]", "").equals(getDescription().getVersion()))
				{
					update = true;
					version = title;
					getLogger().info(title + " is available.");
				}
			}
		} catch (Exception e) {
			getLogger().log(Level.WARNING, "Could not check for updates: " + e);
		}
	}
}
