/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.config.nav.factory;

import com.lanvebex.vplm.config.nav.implementation.ConfigEffectivityRetrieveBuildsServices;
import com.lanvebex.vplm.config.nav.implementation.ConfigurationEntity;
import com.lanvebex.vplm.config.nav.interfaces.modeler.IConfiguredEntityNavModeler;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigEffectivityRetrieveBuildsServices;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationNavFactory
{
	/** Lists a root's configurations from the session's database. */
	public IConfiguredEntityNavModeler getConfiguredEntityNavModeler(final PLMCoreModelerSession session)
	{
		return (context, rootPLMID) -> {
			List<ConfigurationEntity> configurations = new ArrayList<ConfigurationEntity>();
			for (ConfigurationEntity configuration : session.getContext().configurations)
				if (configuration.root.equals(rootPLMID))
					configurations.add(configuration);
			return configurations.isEmpty() ? null : configurations;
		};
	}

	public IConfigEffectivityRetrieveBuildsServices getConfigEffectivityRetrieveBuildsServices()
	{
		return new ConfigEffectivityRetrieveBuildsServices();
	}
}
