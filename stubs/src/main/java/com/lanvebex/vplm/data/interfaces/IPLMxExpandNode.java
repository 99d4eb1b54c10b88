/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.data.interfaces;

import java.util.Enumeration;

public interface IPLMxExpandNode
{
	/** The reference of this node. */
	String getPLMID();

	/** The instance that leads to this node, null at the root. */
	String getInstPLMID();

	Enumeration getChildren();
}
