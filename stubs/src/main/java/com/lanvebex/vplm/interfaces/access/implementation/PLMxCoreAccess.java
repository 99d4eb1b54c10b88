/* Stand-in for the PLM platform, not its code (see README.md): answers the few PLMQL statements that the library sends, from the in-memory database, with regular expressions rather than a grammar. */
package com.lanvebex.vplm.interfaces.access.implementation;

import com.lanvebex.vplm.config.nav.implementation.ConfigurationEntity;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.event.BrowseBusinessObjectListener;
import com.matrixone.event.BrowsePathwayListener;
import com.matrixone.event.BrowseRelationshipListener;
import com.matrixone.event.BusinessObjectEvent;
import com.matrixone.event.EventListener;
import com.matrixone.event.OperationEvent;
import com.matrixone.event.OperationListener;
import com.matrixone.event.PathwayEvent;
import com.matrixone.event.RelationshipEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.RelationshipWithSelect;

public class PLMxCoreAccess implements IPLMxCoreAccess
{
	private static final Pattern ROOTS = Pattern.compile("FROM_ROOTS\\s*\\[([^\\]]*)\\]");
	private static final Pattern EXCLUDE = Pattern.compile("T0\\.(\\w+) != '([^']*)'");
	private static final Pattern CONFIGURATION = Pattern.compile("CONFIGURATION\\((\\d+)\\)");
	private static final Pattern DEPTH = Pattern.compile("DEPTH=(\\d+)");
	private static final Pattern ROLE = Pattern.compile("ROLE=(\\w+)");
	private static final Pattern TYPE = Pattern.compile("\\w+/(\\w+) T\\d+");
	private static final Pattern SELECT = Pattern.compile("SELECT T0\\.(\\w+) FROM (\\S+) T0 WHERE T0\\.(\\w+)\\s*(?:IN \\[(.*)\\]|=(.*?))\\s*;");

	private final Context context;

	public PLMxCoreAccess(Context context)
	{
		this.context = context;
	}

	/**
	 * SELECT gives a row per matching entity. EXPAND gives a row per root, instance and reference
	 * reached under SimplifiedDataset, else a line "level, instance, reference" per tree node.
	 */
	public String sendPLMQLMessage(String statement, String contextStatement) throws Exception
	{
		StringBuilder reply = new StringBuilder();
		if (statement.startsWith("SELECT"))
		{
			for (String row : select(statement))
				reply.append(row).append('\n');
			return reply.toString();
		}
		boolean simplified = isSimplified(contextStatement);
		for (String[] path : answer(statement))
		{
			if (simplified)
				for (int i = Math.max(0, path.length - 2); i < path.length; i++)
					reply.append(path[i]).append('\n');
			else
				reply.append(path.length / 2).append('\t').append(path.length > 1 ? path[path.length - 2] : "").append('\t').append(path[path.length - 1]).append('\n');
		}
		return reply.toString();
	}

	/**
	 * Without context each path below the roots is a PathwayEvent; under SimplifiedDataset each
	 * reference is a BusinessObjectEvent and each instance a RelationshipEvent.
	 */
	public void sendPLMQLMessage(String statement, String contextStatement, EventListener[] listeners) throws Exception
	{
		List<String[]> paths;
		try
		{
			for (EventListener listener : listeners)
				if (listener instanceof OperationListener)
					((OperationListener) listener).onStart(new OperationEvent(0, "OK", "PLMQL", statement));
			paths = answer(statement);
		}
		catch (PLMxModelerException e)
		{
			for (EventListener listener : listeners)
				if (listener instanceof OperationListener)
					((OperationListener) listener).onError(new OperationEvent(1, "ERROR", "PLMQL", e.getMessage()));
			return;
		}
		boolean simplified = isSimplified(contextStatement);
		for (String[] path : paths)
		{
			for (EventListener listener : listeners)
			{
				if (simplified && listener instanceof BrowseBusinessObjectListener)
					((BrowseBusinessObjectListener) listener).onBusinessObject(new BusinessObjectEvent(new BusinessObjectWithSelect(path[path.length - 1], null)));
				if (simplified && path.length > 1 && listener instanceof BrowseRelationshipListener)
					((BrowseRelationshipListener) listener).onRelationship(new RelationshipEvent(new RelationshipWithSelect(path[path.length - 2])));
				if (!simplified && path.length > 1 && listener instanceof BrowsePathwayListener)
				{
					ErrorObject[] pathway = new ErrorObject[path.length];
					for (int i = 0; i < path.length; i++)
						pathway[i] = new ErrorObject(path[i]);
					((BrowsePathwayListener) listener).onPathway(new PathwayEvent(pathway));
				}
			}
		}
		for (EventListener listener : listeners)
			if (listener instanceof OperationListener)
				((OperationListener) listener).onEnd(new OperationEvent(0, "OK", "PLMQL", statement));
	}

	public String[] convertObjectinPLMID(Object[] contents)
	{
		String[] plmids = new String[contents.length];
		for (int i = 0; i < contents.length; i++)
		{
			if (contents[i] instanceof ErrorObject)
				plmids[i] = ((ErrorObject) contents[i]).plmid;
			else if (contents[i] instanceof RelationshipWithSelect)
				plmids[i] = ((RelationshipWithSelect) contents[i]).plmid;
			else
				plmids[i] = ((BusinessObjectWithSelect) contents[i]).plmid;
		}
		return plmids;
	}

	private static boolean isSimplified(String contextStatement)
	{
		return contextStatement != null && contextStatement.contains("SimplifiedDataset='true'");
	}

	/** The paths of an EXPAND, in depth-first order from each root alone, or of a NAVIGATE. */
	private List<String[]> answer(String statement) throws PLMxModelerException
	{
		Matcher roots = ROOTS.matcher(statement);
		if (!statement.matches("(?s)(EXPAND|NAVIGATE) .*;\\s*") || !roots.find())
			throw new PLMxModelerException("Unsupported statement: " + statement);
		List<String[]> excludes = new ArrayList<String[]>();
		for (Matcher exclude = EXCLUDE.matcher(statement); exclude.find();)
			excludes.add(new String[] { exclude.group(1), exclude.group(2) });
		Matcher configuration = CONFIGURATION.matcher(statement);
		Matcher depth = DEPTH.matcher(statement);
		Matcher role = ROLE.matcher(statement);
		List<String> types = new ArrayList<String>();
		for (Matcher type = TYPE.matcher(statement.substring(0, roots.start())); type.find();)
			types.add(type.group(1));
		List<String[]> paths = new ArrayList<String[]>();
		for (String root : split(roots.group(1)))
		{
			if (!context.entities.containsKey(root))
				throw new PLMxModelerException("Unknown root " + root);
			if (!statement.startsWith("NAVIGATE"))
			{
				paths.add(new String[] { root });
				expand(new String[] { root }, types, excludes, configuration.find(0) ? context.configurations.get(Integer.parseInt(configuration.group(1))) : null,
						depth.find(0) ? Integer.parseInt(depth.group(1)) : -1, paths);
			}
			else if (role.find(0))
				for (PLMxEntityDef connection : context.entities.values())
					if (root.equals(connection.parent) && role.group(1).equals(connection.role))
						paths.add(new String[] { root, connection.getPLMIdentifier(), connection.target });
		}
		return paths;
	}

	/** Follows the instances whose own type or whose reference's type, after the '/', the statement's FROM list names, if it has one. */
	private void expand(String[] path, List<String> types, List<String[]> excludes, ConfigurationEntity configuration, int depth, List<String[]> paths)
	{
		for (PLMxEntityDef instance : context.entities.values())
		{
			if (!path[path.length - 1].equals(instance.parent) || instance.role != null
					|| !types.isEmpty() && !types.contains(type(instance.getPLMType())) && !types.contains(type(context.entities.get(instance.target).getPLMType()))
					|| configuration != null && configuration.leavesOut(instance.getPLMIdentifier()))
				continue;
			boolean kept = true;
			for (String[] exclude : excludes)
				kept &= !exclude[1].equals(context.entities.get(instance.target).getAttributes().get(exclude[0]));
			if (!kept)
				continue;
			String[] child = Arrays.copyOf(path, path.length + 2);
			child[path.length] = instance.getPLMIdentifier();
			child[path.length + 1] = instance.target;
			paths.add(child);
			if (depth < 0 || child.length / 2 < depth)
				expand(child, types, excludes, configuration, depth, paths);
		}
	}

	private List<String> select(String statement) throws PLMxModelerException
	{
		Matcher select = SELECT.matcher(statement);
		if (!select.find())
			throw new PLMxModelerException("Unsupported statement: " + statement);
		List<String> values = split(select.group(4) != null ? select.group(4) : select.group(5));
		String type = type(select.group(2));
		List<String> rows = new ArrayList<String>();
		for (PLMxEntityDef entity : context.entities.values())
			if (type(entity.getPLMType()).equals(type) && values.contains(value(entity, select.group(3))))
				rows.add(value(entity, select.group(1)));
		return rows;
	}

	/** The type after the '/' of a PLM type such as PRODUCTCFG/VPMReference. */
	private static String type(String plmType)
	{
		return plmType.substring(plmType.lastIndexOf('/') + 1);
	}

	private static String value(PLMxEntityDef entity, String column)
	{
		if (column.equals("PLMID"))
			return entity.getPLMIdentifier();
		return column.equals("majorid") ? entity.majorId : (String) entity.getAttributes().get(column);
	}

	/** Splits a bracketed list on the commas outside parentheses and quotes, and unquotes each value. */
	private static List<String> split(String list)
	{
		List<String> values = new ArrayList<String>();
		int level = 0;
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i <= list.length(); i++)
		{
			char c = i < list.length() ? list.charAt(i) : ',';
			if (c == '\'' || c == '"')
				quoted = !quoted;
			else if (c == '(' || c == ')')
				level += c == '(' ? 1 : -1;
			else if (c == ',' && level == 0 && !quoted)
			{
				String value = list.substring(start, i).trim();
				if (value.startsWith("'") || value.startsWith("\""))
					value = value.substring(1, value.length() - 1);
				if (!value.isEmpty())
					values.add(value);
				start = i + 1;
			}
		}
		return values;
	}
}
