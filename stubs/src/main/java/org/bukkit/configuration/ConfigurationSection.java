// Stand-in for the Bukkit API (no registry serves it): a section of a YAML configuration, read and
// written by dotted paths through nested sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection
{
	private final Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values)
	{
		this.values = values;
	}

	/** The section's keys and values, as the YAML file holds them. */
	public Map<String, Object> getValues()
	{
		return values;
	}

	private Object get(String path)
	{
		Object value = values;
		for (String key : path.split("\\."))
		{
			if (!(value instanceof Map))
				return null;
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	/** Sets the value at the path, making the sections on the way; null removes the key. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int i = 0; i < keys.length - 1; i++)
		{
			if (!(section.get(keys[i]) instanceof Map))
			{
				if (value == null)
					return;
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], value);
	}

	public boolean isConfigurationSection(String path)
	{
		return get(path) instanceof Map;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path)
	{
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/** The section's own keys; this stand-in lists no deeper ones. */
	public Set<String> getKeys(boolean deep)
	{
		return new LinkedHashSet<String>(values.keySet());
	}

	/** A new list, empty when the path holds no list. */
	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		if (value instanceof List)
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		return list;
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	public long getLong(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public double getDouble(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}
}
