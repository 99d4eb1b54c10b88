/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.ProductionSystemNav.interfaces;

import matrix.db.Context;

public interface IVPLMProductionSystemNav
{
	Context getM1ContextFromVPLMSession(String vplmSession) throws Exception;

	void closeM1Context(String vplmSession) throws Exception;
}
