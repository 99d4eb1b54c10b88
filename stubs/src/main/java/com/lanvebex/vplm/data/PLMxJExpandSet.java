/* Stand-in for the PLM platform, not its code (see README.md): an expand tree, read from lines "level, instance, reference" in depth-first order. */
package com.lanvebex.vplm.data;

import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import matrix.db.Context;

public class PLMxJExpandSet
{
	private Node root;

	public PLMxJExpandSet(Context context, byte[] reply, String query)
	{
		List<Node> levels = new ArrayList<Node>();
		for (String line : new String(reply).split("\n"))
		{
			String[] fields = line.split("\t");
			int level = Integer.parseInt(fields[0]);
			Node node = new Node(fields[2], fields[1].isEmpty() ? null : fields[1]);
			if (level == 0)
				root = node;
			else
				levels.get(level - 1).children.add(node);
			levels.subList(level, levels.size()).clear();
			levels.add(node);
		}
	}

	public IPLMxExpandNode getRoot()
	{
		return root;
	}

	private static class Node implements IPLMxExpandNode
	{
		private final String plmid;
		private final String instPLMID;
		private final Vector<IPLMxExpandNode> children = new Vector<IPLMxExpandNode>();

		Node(String plmid, String instPLMID)
		{
			this.plmid = plmid;
			this.instPLMID = instPLMID;
		}

		public String getPLMID()
		{
			return plmid;
		}

		public String getInstPLMID()
		{
			return instPLMID;
		}

		public Enumeration getChildren()
		{
			return children.elements();
		}
	}
}
