// Stand-in for the Bukkit API (no registry serves it): the services one plug-in offers another, such
// as the economy that a server with Vault and an economy plug-in offers.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager
{
	private final Map<Class<?>, Object> providers = new HashMap<Class<?>, Object>();

	public <T> void register(Class<T> service, T provider)
	{
		providers.put(service, provider);
	}

	/** The provider of the service, or null when none is registered. */
	public <T> T load(Class<T> service)
	{
		return service.cast(providers.get(service));
	}
}
