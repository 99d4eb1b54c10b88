/* Stand-in for the PLM platform, not its code (see README.md): the expand modeler, got through PLMCoreModelerSession.getModeler. */
package com.lanvebex.vplm.modeler.implementation;

import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.interfaces.IPLMCoreExpand;

public class PLMCoreExpand implements IPLMCoreExpand
{
	private final PLMCoreModelerSession session;

	public PLMCoreExpand(PLMCoreModelerSession session)
	{
		this.session = session;
	}

	/** Sends the PLMQL EXPAND of root with the filters' clauses and reads back its tree. */
	public PLMxJExpandSet expand(String root, String[] selects, IPLMExpandFilter[] filters, int depth, int mode) throws Exception
	{
		StringBuilder statement = new StringBuilder("EXPAND T0.PLMID FROM_ROOTS [" + root + "]");
		for (IPLMExpandFilter filter : filters)
			statement.append(" WITH ").append(filter.toPLMQLFormat(null));
		statement.append(depth == -1 ? ";" : " DEPTH=" + depth + ";");
		String reply = session.getVPLMAccess().sendPLMQLMessage(statement.toString(), "");
		return new PLMxJExpandSet(session.getContext(), reply.getBytes(), statement.toString());
	}
}
