/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.config.nav.interfaces.entity;

import java.util.Hashtable;

public interface IConfigurationEntity
{
	/** Holds PLM_ExternalID. */
	Hashtable getAttributes();
}
