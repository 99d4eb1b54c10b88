/* Stand-in for the PLM platform, not its code (see README.md). */
package com.matrixone.event;

import matrix.db.ErrorObject;

public class PathwayEvent
{
	private final ErrorObject[] content;

	public PathwayEvent(ErrorObject[] content)
	{
		this.content = content;
	}

	public ErrorObject[] getContent()
	{
		return content;
	}
}
