// Stand-in for the Bukkit API (no registry serves it): the base of a plug-in, with its data folder,
// its config.yml there (read and written as UTF-8 YAML) and a logger that names it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private Logger logger;
	private ConfigurationSection config;

	/** Called by the server stand-in once it has created the plug-in. */
	public final void init(Server server, final PluginDescriptionFile description, File dataFolder)
	{
		this.server = server;
		this.description = description;
		configFile = new File(dataFolder, "config.yml");
		logger = new Logger(description.getName(), null)
		{
			@Override
			public void log(LogRecord record)
			{
				record.setMessage("[" + description.getName() + "] " + record.getMessage());
				super.log(record);
			}
		};
		logger.setParent(server.getLogger());
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public Command getCommand(String name)
	{
		return server.getPluginCommand(name);
	}

	public ConfigurationSection getConfig()
	{
		if (config == null)
			reloadConfig();
		return config;
	}

	/** Rereads config.yml; a missing or broken file gives an empty configuration. */
	@SuppressWarnings("unchecked")
	public void reloadConfig()
	{
		config = new ConfigurationSection(new LinkedHashMap<String, Object>());
		if (!configFile.exists())
			return;
		try (Reader reader = new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8))
		{
			Object values = new Yaml().load(reader);
			if (values instanceof Map)
				config = new ConfigurationSection((Map<String, Object>) values);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Cannot load " + configFile, e);
		}
	}

	public void saveConfig()
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(getConfig().getValues(), writer);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
		}
	}

	/** Copies the jar's config.yml into the data folder unless one is there already. */
	public void saveDefaultConfig()
	{
		if (configFile.exists())
			return;
		configFile.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml"))
		{
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml to " + configFile, e);
		}
	}
}
