/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.data.interfaces;

import java.util.Map;

public interface IPLMExpandFilter
{
	/** The PLMQL clause of this filter, given the aliases of the statement's types. */
	String toPLMQLFormat(Map aliases);
}
