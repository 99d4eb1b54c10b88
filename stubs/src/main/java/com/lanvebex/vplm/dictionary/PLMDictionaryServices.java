/* Stand-in for the PLM platform, not its code (see README.md): a small table of the modelers' reference (core type 1) and instance (2) types. */
package com.lanvebex.vplm.dictionary;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PLMDictionaryServices
{
	private static final Map<String, List<String>> TYPES = new HashMap<String, List<String>>();
	static
	{
		TYPES.put("PRODUCTCFG", Arrays.asList("VPMReference", "VPMInstance"));
	}

	public static String getPLMType(String modeler, int coreType)
	{
		return TYPES.get(modeler).get(coreType - 1);
	}

	/** 1 for a reference type, 2 for an instance type, 0 for a type not in the table. */
	public static int getCoreType(String type)
	{
		for (List<String> types : TYPES.values())
			if (types.contains(type))
				return types.indexOf(type) + 1;
		return 0;
	}
}
