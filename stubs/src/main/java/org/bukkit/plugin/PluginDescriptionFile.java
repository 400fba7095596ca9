// Stand-in for the Bukkit API (no registry serves it): what plugin.yml says of the plug-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile
{
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in)
	{
		yaml = new Yaml().load(in);
	}

	public String getName()
	{
		return String.valueOf(yaml.get("name"));
	}

	public String getVersion()
	{
		return String.valueOf(yaml.get("version"));
	}

	public String getMain()
	{
		return String.valueOf(yaml.get("main"));
	}

	/** Each command's name and its settings (such as aliases), which may be null. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands()
	{
		Object commands = yaml.get("commands");
		return commands == null ? Collections.<String, Map<String, Object>>emptyMap() : (Map<String, Map<String, Object>>) commands;
	}
}
