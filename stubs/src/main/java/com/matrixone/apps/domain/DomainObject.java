/* Stand-in for the PLM platform, not its code (see README.md): a business object of the in-memory database. */
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class DomainObject
{
	private final String id;

	public DomainObject(String id)
	{
		this.id = id;
	}

	/** Objects of exactly that type whose name and revision match the patterns ('*' any text, "" any). */
	public static MapList findObjects(Context context, String type, String name, String revision, String owner, String vault,
			String where, boolean expandType, StringList selects)
	{
		MapList rows = new MapList();
		for (Map<String, String> object : context.objects.values())
			if (object.get("type").equals(type) && matches(name, object.get("name")) && matches(revision, object.get("revision")))
				rows.add(select(object, selects, new HashMap<String, String>()));
		return rows;
	}

	public String getInfo(Context context, String select)
	{
		return context.objects.get(id).get(select);
	}

	public String getAttributeValue(Context context, String attribute)
	{
		return getInfo(context, "attribute[" + attribute + "]");
	}

	/**
	 * One level only: getTo gives the objects at the from end of relationships ending here, getFrom
	 * those at the to end of relationships starting here.
	 */
	public MapList getRelatedObjects(Context context, String relationshipPattern, String typePattern, StringList objectSelects,
			StringList relationshipSelects, boolean getTo, boolean getFrom, short level, String objectWhere, String relationshipWhere,
			int limit, Object includeType, Object includeRelationship, Object includeMap)
	{
		MapList rows = new MapList();
		for (String[] relationship : context.relationships)
		{
			String other = getTo && relationship[2].equals(id) ? relationship[1] : getFrom && relationship[1].equals(id) ? relationship[2] : null;
			if (other != null && matches(relationshipPattern, relationship[0]) && matches(typePattern, context.objects.get(other).get("type")))
				rows.add(select(context.objects.get(other), objectSelects, new Hashtable<String, String>()));
		}
		return rows;
	}

	private static boolean matches(String pattern, String value)
	{
		return pattern == null || pattern.isEmpty() || value.matches("\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E");
	}

	private static Map<String, String> select(Map<String, String> object, StringList selects, Map<String, String> row)
	{
		for (String select : selects)
			row.put(select, object.get(select));
		return row;
	}
}
