/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.config.nav.interfaces.modeler;

import java.util.List;

import matrix.db.Context;

public interface IConfiguredEntityNavModeler
{
	/** The configurations of the root, or null when it has none. */
	List getConfigurations(Context context, String rootPLMID) throws Exception;
}
