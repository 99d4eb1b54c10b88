/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.modeler.interfaces;

import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;

public interface IPLMCoreExpand
{
	/** Expands below root with the filters, to depth levels (-1: all). */
	PLMxJExpandSet expand(String root, String[] selects, IPLMExpandFilter[] filters, int depth, int mode) throws Exception;
}
