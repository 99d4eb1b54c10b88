/* Stand-in for the PLM platform, not its code (see README.md): a configuration of a root, which leaves out the instances it was given and all below them. */
package com.lanvebex.vplm.config.nav.implementation;

import com.lanvebex.vplm.config.nav.interfaces.entity.IConfigurationEntity;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigurationEntity implements IConfigurationEntity, IPLMExpandFilter
{
	private final int index;
	public final String root;
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();
	private final List<String> leftOutInstances;

	public ConfigurationEntity(int index, String root, String name, String... leftOutInstances)
	{
		this.index = index;
		this.root = root;
		this.leftOutInstances = Arrays.asList(leftOutInstances);
		attributes.put("PLM_ExternalID", name);
	}

	public Hashtable getAttributes()
	{
		return attributes;
	}

	/** A clause naming this configuration by its place among the database's configurations. */
	public String toPLMQLFormat(Map aliases)
	{
		return "CONFIGURATION(" + index + ")";
	}

	public boolean leavesOut(String instance)
	{
		return leftOutInstances.contains(instance);
	}
}
