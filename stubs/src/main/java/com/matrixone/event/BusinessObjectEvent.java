/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.event;

public class BusinessObjectEvent
{
	private final Object content;

	public BusinessObjectEvent(Object content)
	{
		this.content = content;
	}

	public Object getContent()
	{
		return content;
	}
}
