/* Stand-in for the PLM platform, not its code (see README.md). */
package com.lanvebex.vplm.modeler.exception;

public class PLMxModelerException extends Exception
{
	public PLMxModelerException(String message)
	{
		super(message);
	}
}
