// Stand-in for the game server that loads the plug-in (a whole host program, not rebuilt here) and
// for the Bukkit API's Server. Started with the plug-in jar (or classes folder), it reads plugin.yml,
// creates the main class with its data folder plugins/<name>/, registers its commands and enables it.
// Then each line of standard input is one action of a player or the console; what they are sent is
// printed as "[name] text", log lines as "[LEVEL] text". The README lists the lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

import standin.MemoryEconomy;

/**
 * Bukkit's Server is an interface that the server software implements; here it is a concrete class
 * that also reads the input lines.
 */
public class Server
{
	private final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final MemoryEconomy economy = new MemoryEconomy();
	private final World world = new World();
	/** The main thread: every action, event and scheduled task runs on it, one at a time. */
	private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
	private final CommandSender console = new CommandSender()
	{
		public boolean hasPermission(String name)
		{
			return true;
		}

		public void sendMessage(String message)
		{
			print("[console] " + message);
		}

		public String getName()
		{
			return "CONSOLE";
		}
	};
	private JavaPlugin plugin;

	public Server(PrintStream out)
	{
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				print("[" + record.getLevel() + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});
		servicesManager.register(Economy.class, economy);
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		server.load(new File(args[0]), new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
			server.execute(line);
		server.stop();
	}

	/** Loads the plug-in from its jar or classes folder and enables it. */
	public void load(File pluginFile, File pluginsFolder) throws Exception
	{
		mainThread.submit(() -> {
			URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, Server.class.getClassLoader());
			PluginDescriptionFile description;
			try (InputStream in = loader.findResource("plugin.yml").openStream())
			{
				description = new PluginDescriptionFile(in);
			}
			for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet())
			{
				Command command = new Command(entry.getKey());
				commands.put(command.getName().toLowerCase(), command);
				Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
				if (aliases instanceof List)
					for (Object alias : (List<?>) aliases)
						commands.put(alias.toString().toLowerCase(), command);
			}
			plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(this, description, new File(pluginsFolder, description.getName()));
			plugin.onEnable();
			return null;
		}).get();
	}

	/** Runs one input line on the main thread and waits for it. */
	public void execute(String line) throws Exception
	{
		mainThread.submit(() -> {
			try
			{
				handle(line.trim());
			} catch (RuntimeException e) {
				print("Could not run \"" + line + "\": " + e);
			}
		}).get();
	}

	public void stop() throws Exception
	{
		mainThread.submit(() -> plugin.onDisable()).get();
		mainThread.shutdownNow();
	}

	private void handle(String line)
	{
		String action = line.split(" ")[0];
		String[] w = line.split(" ", action.equals("console") ? 2 : action.equals("chat") ? 3 : action.equals("sign") ? 6 : 0);
		if (action.equals("console"))
		{
			dispatch(console, w[1]);
		} else if (action.equals("chat")) {
			Player player = player(w[1]);
			if (w[2].startsWith("/"))
			{
				PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, w[2]);
				pluginManager.callEvent(event);
				if (!event.isCancelled())
					dispatch(player, w[2].substring(1));
			} else {
				print("<" + w[1] + "> " + w[2]);
			}
		} else if (action.equals("join")) {
			Player player = player(w[1]);
			player.setOnline();
			print(w[1] + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(player));
			player.setPlayedBefore();
		} else if (action.equals("op")) {
			player(w[1]).setOp(true);
		} else if (action.equals("perm")) {
			player(w[1]).addPermission(w[2]);
		} else if (action.equals("money")) {
			if (w.length > 2)
				economy.setBalance(w[1], Double.parseDouble(w[2]));
			print(w[1] + " has $" + economy.getBalance(w[1]));
		} else if (action.equals("item")) {
			player(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()), 1));
		} else if (action.equals("hold")) {
			player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
		} else if (action.equals("inv")) {
			PlayerInventory inventory = player(w[1]).getInventory();
			for (int slot = 0; slot < 36; slot++)
			{
				ItemStack item = inventory.getItem(slot);
				if (item != null)
				{
					String text = "slot " + slot + ": " + item.getType();
					if (item.getItemMeta() instanceof BookMeta)
					{
						BookMeta meta = (BookMeta) item.getItemMeta();
						text += " \"" + meta.getTitle() + "\" by " + meta.getAuthor() + " " + meta.getPages();
					}
					print(text);
				}
			}
			print("held slot: " + inventory.getHeldItemSlot());
		} else if (action.equals("block")) {
			block(w, 1).setType(Material.valueOf(w[4].toUpperCase()));
		} else if (action.equals("sign")) {
			Block block = block(w, 2);
			if (!(block.getState() instanceof Sign))
			{
				print("No sign there: place one with block first");
				return;
			}
			String[] lines = { "", "", "", "" };
			String[] typed = w[5].split("\\|");
			System.arraycopy(typed, 0, lines, 0, Math.min(4, typed.length));
			SignChangeEvent event = new SignChangeEvent(player(w[1]), lines);
			pluginManager.callEvent(event);
			Sign sign = (Sign) block.getState();
			if (!event.isCancelled())
				for (int i = 0; i < 4; i++)
					sign.setLine(i, lines[i]);
			print("sign: " + sign.getLine(0) + "|" + sign.getLine(1) + "|" + sign.getLine(2) + "|" + sign.getLine(3));
		} else if (action.equals("put")) {
			Block block = block(w, 2);
			PlayerInventory inventory = player(w[1]).getInventory();
			ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
			if (!(block.getState() instanceof Chest))
			{
				print("No chest there");
			} else if (held != null) {
				((Chest) block.getState()).getInventory().addItem(held);
				inventory.clear(inventory.getHeldItemSlot());
			}
		} else if (action.equals("click")) {
			Event event = new PlayerInteractEvent(player(w[1]), Action.RIGHT_CLICK_BLOCK, block(w, 2));
			pluginManager.callEvent(event);
			print("click " + (event.isCancelled() ? "cancelled" : "allowed"));
		} else if (action.equals("break")) {
			Block block = block(w, 2);
			Event event = new BlockBreakEvent(block, player(w[1]));
			pluginManager.callEvent(event);
			if (!event.isCancelled())
				block.setType(Material.AIR);
			print("break " + (event.isCancelled() ? "cancelled" : "done"));
		} else if (!line.isEmpty()) {
			print("Unknown line: " + line);
		}
	}

	/** Runs a command line (without its '/') as plugin.yml registered it. */
	private void dispatch(CommandSender sender, String commandLine)
	{
		String[] words = commandLine.split(" ");
		Command command = getPluginCommand(words[0]);
		if (command == null)
		{
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		// When the executor returns false, this stub sends only "/" and the command's name. Bukkit
		// instead sends the command's usage message from plugin.yml, with the label put in place
		// of <command>.
		try
		{
			// Like a server's default usage text, sent when the executor returns false
			if (!command.getExecutor().onCommand(sender, command, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage("/" + command.getName());
		} catch (RuntimeException e) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
		}
	}

	private Player player(String name)
	{
		if (!players.containsKey(name))
			players.put(name, new Player(name));
		return players.get(name);
	}

	private Block block(String[] words, int first)
	{
		return world.getBlockAt(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]), Integer.parseInt(words[first + 2]));
	}

	public void print(String text)
	{
		out.println(text);
	}

	public Logger getLogger()
	{
		return logger;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public ServicesManager getServicesManager()
	{
		return servicesManager;
	}

	public Command getPluginCommand(String name)
	{
		return commands.get(name.toLowerCase());
	}

	/**
	 * Bukkit's Server has no such method. Scheduling goes through its BukkitScheduler, which also
	 * takes the plug-in; here one tick is taken as 50 ms.
	 */
	public void runTaskLater(Runnable task, long delay)
	{
		mainThread.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
	}

	/** The online player of exactly this name, or null. */
	public Player getPlayerExact(String name)
	{
		// The lookup is case-sensitive here, while Bukkit's getPlayerExact ignores case.
		Player player = players.get(name);
		return player != null && player.isOnline() ? player : null;
	}

	public List<Player> getOnlinePlayers()
	{
		List<Player> online = new ArrayList<Player>();
		for (Player player : players.values())
			if (player.isOnline())
				online.add(player);
		return online;
	}
}
