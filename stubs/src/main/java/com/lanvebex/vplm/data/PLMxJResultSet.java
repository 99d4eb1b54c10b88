/* Stand-in for the PLM platform, not its code (see README.md): the rows of a PLMQL reply, one per line, columns split by tabs. */
package com.lanvebex.vplm.data;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

import matrix.db.Context;

public class PLMxJResultSet
{
	private final Context context;
	private final String[] rows;
	private int row = -1;

	public PLMxJResultSet(Context context, String reply, String query, boolean flag)
	{
		this.context = context;
		rows = reply.isEmpty() ? new String[0] : reply.split("\n");
	}

	public boolean next()
	{
		return ++row < rows.length;
	}

	public Object getRowValue(int column)
	{
		return rows[row].split("\t")[column];
	}

	/** The entity of the row's PLMID. */
	public PLMxEntityDef extractEntityFromRow()
	{
		return context.entities.get(getRowValue(0));
	}
}
