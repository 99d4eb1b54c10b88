/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.data.service;

public class PLMIDAnalyser
{
	/** The middle field of PLMIDv2(physical id,Type,major id). */
	public static String getTypeName(String plmid)
	{
		return plmid.split(",")[1];
	}
}
