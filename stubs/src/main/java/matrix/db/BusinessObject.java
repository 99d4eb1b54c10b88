/* Stand-in for the PLM platform, not its code (see README.md). */
package matrix.db;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.StringList;

/**
 * Answers each select by looking it up in the stub's in-memory Context objects and relationships,
 * not by querying a database server.
 */
public class BusinessObject
{
	private static final Pattern FROM = Pattern.compile("from\\[(.+?)\\]\\.to\\.(.+)");

	/** Evaluates id, physicalid, name, attribute[A] and from[Rel].to.&lt;select&gt; for each object. */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids, StringList selects)
	{
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids)
		{
			Map<String, Object> data = new HashMap<String, Object>();
			for (String select : selects)
			{
				Matcher from = FROM.matcher(select);
				if (!from.matches())
				{
					data.put(select, context.objects.get(id).get(select));
					continue;
				}
				StringList values = new StringList();
				for (String[] relationship : context.relationships)
					if (relationship[0].equals(from.group(1)) && relationship[1].equals(id))
						values.add(context.objects.get(relationship[2]).get(from.group(2)));
				data.put(select, values);
			}
			list.add(new BusinessObjectWithSelect(null, data));
		}
		return list;
	}
}
