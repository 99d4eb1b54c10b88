/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.event;

public class ListenerException extends Exception
{
	public ListenerException(String message)
	{
		super(message);
	}

	public ListenerException(Exception cause)
	{
		super(cause);
	}
}
