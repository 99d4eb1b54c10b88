/* Stand-in for the PLM platform, not its code (see README.md): the VPLM session string is the user whose database Context registered. */
package com.lanvebex.vplm.ProductionSystemNav.implementation;

import com.lanvebex.vplm.ProductionSystemNav.interfaces.IVPLMProductionSystemNav;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import matrix.db.Context;

public class VPLMProductionSystemNav implements IVPLMProductionSystemNav
{
	public VPLMProductionSystemNav(PLMCoreModelerSession session)
	{
	}

	public Context getM1ContextFromVPLMSession(String vplmSession)
	{
		return Context.getDatabase(vplmSession);
	}

	/** The in-memory database holds no connection to close. */
	public void closeM1Context(String vplmSession)
	{
	}
}
