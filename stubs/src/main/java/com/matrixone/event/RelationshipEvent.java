/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.event;

public class RelationshipEvent
{
	private final Object content;

	public RelationshipEvent(Object content)
	{
		this.content = content;
	}

	public Object getContent()
	{
		return content;
	}
}
