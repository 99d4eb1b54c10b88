/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.jsystem.util;

import java.util.regex.Pattern;

public class StringUtils
{
	/** Splits on the literal separator. */
	public static String[] split(String value, String separator)
	{
		return value.split(Pattern.quote(separator));
	}
}
