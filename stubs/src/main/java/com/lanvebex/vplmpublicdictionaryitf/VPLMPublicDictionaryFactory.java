/* Stand-in for the PLM platform, not its code (see README.md): the public dictionary, from a small table of identifier sets. */
package com.lanvebex.vplmpublicdictionaryitf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class VPLMPublicDictionaryFactory
{
	private static final Map<String, List<String>> IDENTIFIER_SETS = new HashMap<String, List<String>>();
	static
	{
		IDENTIFIER_SETS.put("VPMReference", Arrays.asList("PLM_ExternalID", "majorrevision"));
		IDENTIFIER_SETS.put("VPMInstance", Arrays.asList("PLM_ExternalID"));
		IDENTIFIER_SETS.put("DELFmiFunctionReference", Arrays.asList("PLM_ExternalID", "majorrevision"));
	}

	public static VPLMPublicDictionaryFactory createInstance()
	{
		return new VPLMPublicDictionaryFactory();
	}

	public Dictionary getDictionary()
	{
		return new Dictionary();
	}

	public static class Dictionary
	{
		/** Throws for a type not in the table. */
		public PublicType getPublicType(Context context, String typeName) throws Exception
		{
			if (!IDENTIFIER_SETS.containsKey(typeName))
				throw new Exception("Unknown public type " + typeName);
			return new PublicType(IDENTIFIER_SETS.get(typeName));
		}
	}

	public static class PublicType
	{
		private final List<String> identifierSet;

		PublicType(List<String> identifierSet)
		{
			this.identifierSet = identifierSet;
		}

		public List<String> getIdentifierSetAttributeNames(Context context)
		{
			return identifierSet;
		}
	}
}
